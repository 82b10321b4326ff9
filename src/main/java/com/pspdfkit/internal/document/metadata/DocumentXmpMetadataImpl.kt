/*
 * Reads and writes XMP metadata entries by key and namespace through the shared native metadata
 * handle. Reads convert the native record to a PdfValue without locking. Writes throw when editing
 * is not allowed; otherwise they store the string as a new native record under the instance lock
 * and mark the metadata dirty.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord
import com.pspdfkit.internal.model.InternalPdfDocument

internal class DocumentXmpMetadataImpl constructor(document: InternalPdfDocument, canEdit: Boolean) : DocumentMetadata(document, canEdit), DocumentXmpMetadata {

    override fun get(key: String, xmlNamespace: String): PdfValue? {
        return MetadataConverters.nativeXmpObjectToPdfValue(nativeDocumentMetadata.getFromXMP(key, xmlNamespace, 0))
    }

    override operator fun set(key: String, value: String?, namespace: String, namespacePrefix: String) {
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            nativeDocumentMetadata.setInXMP(key, NativeXMPMetadataRecord(value, null, false), namespace, namespacePrefix, 0)
            dirty = true
        }
    }
}
