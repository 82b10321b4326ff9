/*
 * Reads and writes a PDF document's metadata. The named standard properties read from the cached
 * standard map and write through set, which stores the value in the native document, mirrors
 * standard keys back into the cache and marks the metadata dirty. Dates are converted to and from
 * PDF date strings by native utilities, and keywords are kept as one comma-separated string. Every
 * write throws when editing is not allowed, and writes and the full-map read lock on the instance.
 */
package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.ArrayList
import java.util.Date

internal class DocumentPdfMetadataImpl constructor(document: InternalPdfDocument, canEdit: Boolean) : DocumentMetadata(document, canEdit), DocumentPdfMetadata {

    override var author: String?
        get() = standardMetadata[PDF_METADATA_AUTHOR]
        set(value) = set(PDF_METADATA_AUTHOR, if (value != null) PdfValue(value) else null)

    override var creationDate: Date?
        get() {
            // An absent key gives null; otherwise the stored string is parsed by the native date
            // utility.
            return standardMetadata[PDF_METADATA_CREATION_DATE]?.let {
                NativeDateUtilities.stringToPdfDate(it)
            }
        }
        set(value) {
            if (value == null) {
                set(PDF_METADATA_CREATION_DATE, null)
            } else {
                set(PDF_METADATA_CREATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(value)))
            }
        }

    override var creator: String?
        get() = standardMetadata[PDF_METADATA_CREATOR]
        set(value) = set(PDF_METADATA_CREATOR, if (value != null) PdfValue(value) else null)

    // Simply splits the raw keywords string by the ',' delimiter.
    override var keywords: List<String>?
        get() {
            // A missing key gives null, but a raw string made only of separators, such as ",", is
            // non-empty and gives an empty list.
            val keywoardRaw = standardMetadata[PDF_METADATA_KEYWORDS] ?: return null
            // For "a , b,,c, " the split gives [a, b, "", c, ""]; the trailing empty string is
            // dropped and the inner one is filtered out, leaving [a, b, c].
            val keywords = ArrayList<String>()

            // Remove all empty keywords and whitespaces around separator.
            keywoardRaw.split("""\s*,\s*""".toRegex())
                // Strip out all trailing empty strings.
                .dropLastWhile { it.isEmpty() }
                .filterTo(keywords) { !TextUtils.isEmpty(it) }

            // An empty raw keywords string yields no keywords list at all.
            return if (keywoardRaw.isNotEmpty()) keywords else null
        }
        set(value) {
            // Reset the data in case it's null or empty.
            if (value == null || value.isEmpty()) {
                set(PDF_METADATA_KEYWORDS, null)
                return
            }
            // Join all the non-empty entries with ','.
            val keywordBuilder = StringBuilder()
            // A comma follows each non-empty entry that is not last, so [a, "", b] gives "a,b" but
            // [a, b, ""] gives "a,b," whose trailing comma the getter drops; a list of only empty
            // entries stores "", which reads back as null.
            for (i in value.indices) {
                if (!TextUtils.isEmpty(value[i])) {
                    keywordBuilder.append(value[i])
                    if (i < value.size - 1) {
                        keywordBuilder.append(",")
                    }
                }
            }
            set(PDF_METADATA_KEYWORDS, PdfValue(keywordBuilder.toString()))
        }

    override var modificationDate: Date?
        get() {
            return standardMetadata[PDF_METADATA_MODIFICATION_DATE]?.let {
                NativeDateUtilities.stringToPdfDate(it)
            }
        }
        set(value) {
            if (value == null) {
                set(PDF_METADATA_MODIFICATION_DATE, null)
            } else {
                set(PDF_METADATA_MODIFICATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(value)))
            }
        }

    override var producer: String?
        get() = standardMetadata[PDF_METADATA_PRODUCER]
        set(value) = set(PDF_METADATA_PRODUCER, if (value != null) PdfValue(value) else null)

    override var subject: String?
        get() = standardMetadata[PDF_METADATA_SUBJECT]
        set(value) = set(PDF_METADATA_SUBJECT, if (value != null) PdfValue(value) else null)

    override var title: String?
        get() = standardMetadata[PDF_METADATA_TITLE]
        set(value) = set(PDF_METADATA_TITLE, if (value != null) PdfValue(value) else null)

    override val metadata: Map<String, PdfValue>
        get() {
            // Reads every top-level key from the native metadata rather than the cache, so
            // non-standard keys appear too; keys whose value converts to null are left out.
            synchronized(this) {
                val metadata = HashMap<String, PdfValue>()
                for (key in nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                    val value = MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
                    if (value != null) {
                        metadata[key] = value
                    }
                }
                return metadata
            }
        }

    override fun get(key: String): PdfValue? {
        // Unlike the standard properties, this reads straight from the native metadata and takes
        // no lock.
        return MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
    }

    override operator fun set(key: String, value: PdfValue?) {
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        synchronized(this) {
            // The native write, cache mirror and dirty flag all happen under one lock, so
            // hasUnsavedChanges cannot observe the write without the flag.
            nativeDocumentMetadata.setInPDF(key, MetadataConverters.pdfValueToNativePdfObject(value), 0)

            // Also update the cached standard metadata.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                if (value == null) {
                    standardMetadata.remove(key)
                } else {
                    standardMetadata[key] = value.string
                }
            }
            dirty = true
        }
    }

    companion object {
        // Standard PDF document information keys.
        private const val PDF_METADATA_TITLE = "Title"
        private const val PDF_METADATA_AUTHOR = "Author"
        private const val PDF_METADATA_SUBJECT = "Subject"
        private const val PDF_METADATA_KEYWORDS = "Keywords"
        private const val PDF_METADATA_CREATOR = "Creator"
        private const val PDF_METADATA_PRODUCER = "Producer"
        private const val PDF_METADATA_CREATION_DATE = "CreationDate"
        private const val PDF_METADATA_MODIFICATION_DATE = "ModDate"

        /**
         * Keys whose writes through set are mirrored into the cached standard map.
         */
        private val STANDARD_METADATA_KEYS = listOf(
            PDF_METADATA_TITLE,
            PDF_METADATA_AUTHOR,
            PDF_METADATA_SUBJECT,
            PDF_METADATA_KEYWORDS,
            PDF_METADATA_CREATOR,
            PDF_METADATA_PRODUCER,
            PDF_METADATA_CREATION_DATE,
            PDF_METADATA_MODIFICATION_DATE
        )
    }
}
