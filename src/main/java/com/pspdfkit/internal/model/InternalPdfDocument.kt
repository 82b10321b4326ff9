/*
 * Implements PdfDocument over the engine's NativeDocument. Page queries go straight to the engine,
 * while the providers and metadata objects are created lazily on first use and then reused. Saving
 * first runs the registered beforeSaving hooks so that edits kept outside the document reach the
 * engine. It then writes only when the metadata or the engine report changes, and marks the
 * metadata saved afterwards. Word boxes from the engine are filtered, trimmed and merged into line
 * boxes. A save that applies redactions goes through PdfProcessor into a temporary file, which
 * then replaces the source file.
 */
package com.pspdfkit.internal.model

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.document.javascript.JavaScriptProvider
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.forms.FormProviderImpl
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl
import com.pspdfkit.internal.document.outline.parseOutline
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** The SDK's document: the engine's document opened from a source, with its annotations. */
open class InternalPdfDocument internal constructor(
    val nativeDocument: NativeDocument,
    private val documentSource: DocumentSource,
    /** The image that the document was made from, for a document opened from an image; else null. */
    val imageDocumentSource: DocumentSource? = null,
) : PdfDocument {

    /** A second unit that measurements on this document are also shown in. */
    var secondaryMeasurementUnit: SecondaryMeasurementUnit? = null

    /**
     * Each lazy provider is built on first access and then shared, so every caller sees the same
     * instance.
     */
    private val annotationProviderImpl by lazy { AnnotationProviderImpl(this) }

    private val formProviderImpl by lazy { FormProviderImpl(this) }

    private val bookmarkProviderImpl by lazy { BookmarkProvider(nativeDocument) }

    private val embeddedFilesProviderImpl by lazy { EmbeddedFilesProvider(this) }

    /** Whether the document's scripts run. */
    val javaScriptProvider = JavaScriptProvider()
    /**
     * The modification permission is read once, when the metadata object is first used.
     */
    private val pdfMetadataImpl by lazy { DocumentPdfMetadataImpl(this, hasPermission(DocumentPermissions.MODIFICATION)) }

    private val xmpMetadataImpl by lazy { DocumentXmpMetadataImpl(this, hasPermission(DocumentPermissions.MODIFICATION)) }

    /** One thread per document for the work that reads or writes the document's data. */
    private val metadataScheduler = PriorityScheduler("pspdfkit-metadata", 1)

    override fun getUid(): String = nativeDocument.uid

    override fun getPageCount(): Int = nativeDocument.pageCount

    /**
     * The engine returns the size as a [width, height] array.
     */
    override fun getPageSize(pageIndex: Int): Size = nativeDocument.getPageSize(pageIndex).let { Size(it[0], it[1]) }

    override fun getPageRotation(pageIndex: Int): Int = nativeDocument.getPageRotation(pageIndex)

    /**
     * Permissions are matched by the name of the enum constant.
     */
    override fun hasPermission(permission: DocumentPermissions): Boolean = nativeDocument.hasPermission(permission.name)

    /**
     * The PDF's own title comes first; the data provider's title is the fallback.
     */
    override fun getTitle(): String? = nativeDocument.title ?: documentSource.dataProvider.title

    override fun getDocumentSource(): DocumentSource = documentSource

    /** The sources the document was opened from: it has one. */
    fun getDocumentSources(): List<DocumentSource> = listOf(documentSource)

    override fun getAnnotationProvider(): AnnotationProviderImpl = annotationProviderImpl

    override fun getFormProvider(): FormProviderImpl = formProviderImpl

    /**
     * Reentrant, so a thread that holds it may lock it again.
     */
    private val documentLock = ReentrantLock()

    /** Held while the document's content is read in one go, such as its text. */
    fun getDocumentLock(): Lock = documentLock

    /** The text of the page. */
    fun getPageText(pageIndex: Int): String = nativeDocument.getPageText(pageIndex)

    /** The boxes of the page's words in PDF points. */
    fun getPageTextRects(pageIndex: Int): List<RectF> =
        nativeDocument.getPageTextRects(pageIndex).map { RectF(it[0], it[1], it[2], it[3]) }

    /**
     * The boxes of the page's words that meet the rect (PDF points; a rect of no size meets the word
     * under its point). Without [onlyFullWords] a word is cut to the rect's width; with [mergeLines]
     * the words of one line are joined into one box.
     */
    fun getPageTextRects(pageIndex: Int, pdfRect: RectF, mergeLines: Boolean, onlyFullWords: Boolean): List<RectF> {
        // Normalizes the rect so that left < right and top is the larger y, so pdfRect's corners
        // may come in any order.
        val area = RectF(minOf(pdfRect.left, pdfRect.right), maxOf(pdfRect.top, pdfRect.bottom), maxOf(pdfRect.left, pdfRect.right), minOf(pdfRect.top, pdfRect.bottom))
        // A word is kept when it overlaps the area, edges included, which is why a rect of zero
        // size keeps the word under its point. An area spanning x 100–200 and a word at x 80–150
        // give a box at 100–150 unless onlyFullWords is set.
        val words = getPageTextRects(pageIndex).filter { word ->
            word.left <= area.right && word.right >= area.left && word.bottom <= area.top && word.top >= area.bottom
        }.map { word -> if (onlyFullWords) word else RectF(maxOf(word.left, area.left), word.top, minOf(word.right, area.right), word.bottom) }
        if (!mergeLines) return words
        val lines = ArrayList<RectF>()
        for (word in words) {
            // A word joins the first line box whose vertical span overlaps its own, strictly. A
            // line at y 700–712 takes a word at 705–717 and grows to 700–717, and later words are
            // compared with the grown box. Words that only touch a line's edge start a new line.
            val line = lines.firstOrNull { it.bottom < word.top && it.top > word.bottom }
            if (line == null) {
                lines.add(RectF(word))
            } else {
                line.set(minOf(line.left, word.left), maxOf(line.top, word.top), maxOf(line.right, word.right), minOf(line.bottom, word.bottom))
            }
        }
        // Lines keep the order in which their first words appeared.
        return lines
    }

    /** The box of the word at the PDF point, looked for within the tolerance in points; null when none. */
    fun getPageTextRect(pageIndex: Int, point: PointF, tolerance: Int): RectF? =
        getPageTextRects(pageIndex).firstOrNull { rect ->
            point.x >= rect.left - tolerance && point.x <= rect.right + tolerance &&
                point.y <= rect.top + tolerance && point.y >= rect.bottom - tolerance
        }
    override fun getBookmarkProvider(): BookmarkProvider = bookmarkProviderImpl

    override fun getEmbeddedFilesProvider(): EmbeddedFilesProvider = embeddedFilesProviderImpl

    /** Whether the document can't be saved: it doesn't come from a file of this device. */
    open val isReadOnly: Boolean
        get() = !documentSource.isFileSource

    /** A scheduler for work on the document's data, at the given priority. */
    fun getMetadataScheduler(priority: Int): Scheduler = metadataScheduler.priority(priority)

    /** The entries of the document's information dictionary; they can't be changed when the PDF's permissions forbid modification. */
    val pdfMetadata: DocumentPdfMetadata
        get() = pdfMetadataImpl

    /** The document's XMP metadata; it can't be changed when the PDF's permissions forbid modification. */
    val xmpMetadata: DocumentXmpMetadata
        get() = xmpMetadataImpl

    override fun getPageBinding(): PageBinding = nativeDocument.pageBinding

    override fun setPageBinding(pageBinding: PageBinding) {
        nativeDocument.pageBinding = pageBinding
    }

    /** The page's label; for a page without one, its number when [substituteWithPlainLabel] is set, else null. */
    fun getPageLabel(pageIndex: Int, substituteWithPlainLabel: Boolean): String? =
        nativeDocument.getPageLabel(pageIndex) ?: if (substituteWithPlainLabel) (pageIndex + 1).toString() else null

    /**
     * Whether its metadata, annotations, bookmarks or page binding changed since it was opened or saved, or edits kept
     * outside it may be waiting ([beforeSaving]).
     */
    fun hasUnsavedChanges(): Boolean = beforeSaving.isNotEmpty() || pdfMetadataImpl.hasUnsavedChanges() || xmpMetadataImpl.hasUnsavedChanges() || nativeDocument.hasChanges()

    /** The entries of the document's outline, empty when it has none. */
    val outline: List<OutlineElement>
        get() = parseOutline(this, nativeDocument.outline)

    /**
     * Writes the document to its file when its metadata, annotations, bookmarks or page binding changed since it was
     * opened or saved. Returns false when nothing changed; throws an [IOException] when it can't be written.
     */
    @Throws(IOException::class)
    fun saveIfModified(): Boolean {
        // The hooks run first so that their edits are in the engine before the change check. They
        // run even when nothing gets written afterwards or the document has no file.
        beforeSaving.forEach { it.run() }
        if (!pdfMetadataImpl.hasUnsavedChanges() && !xmpMetadataImpl.hasUnsavedChanges() && !nativeDocument.hasChanges()) return false
        // Only a file source with a path can be written; any other source fails here, after the
        // hooks have already run.
        val path = documentSource.fileUri?.takeIf { documentSource.isFileSource }?.path ?: throw IOException("The document has no file to be saved to.")
        nativeDocument.save(path)
        // The metadata is marked saved only after the engine's save returns, so a save that throws
        // leaves the changes unsaved.
        pdfMetadataImpl.markMetadataAsSavedToDisk()
        xmpMetadataImpl.markMetadataAsSavedToDisk()
        return true
    }

    /** What writes edits kept outside the document (those of content editing) into it before it is saved. */
    val beforeSaving: MutableList<Runnable> = CopyOnWriteArrayList()

    /** Options that save the document as it is, appending the changes to the file when [incremental]. */
    fun getDefaultDocumentSaveOptions(incremental: Boolean): DocumentSaveOptions = DocumentSaveOptions(incremental)

    /**
     * Saves the document to its file when subscribed, as [saveIfModified] does. With the options' redactions
     * applied, the file is written anew as [PdfProcessor] makes it, redactions applied, and true is emitted;
     * this document stays as it was, so it is to be opened again from its source.
     */
    fun saveAsync(options: DocumentSaveOptions): Single<Boolean> = Single.fromCallable {
        // Without redactions this is the ordinary save. The callable runs only when subscribed, on
        // the subscribing thread unless subscribeOn says otherwise.
        if (!options.isApplyRedactions) return@fromCallable saveIfModified()
        beforeSaving.forEach { it.run() }
        val file = documentSource.fileUri?.takeIf { documentSource.isFileSource }?.path?.let { File(it) }
            ?: throw IOException("The document has no file to be saved to.")
        // The temporary file is made next to the target so that the rename stays within one
        // directory. This path always emits true, even when nothing changed, and doesn't mark the
        // metadata saved.
        val redacted = File.createTempFile("redacted", ".pdf", file.parentFile)
        PdfProcessor.processDocument(PdfProcessorTask.fromDocument(this).applyRedactions(), redacted)
        // When the rename fails, the temporary file is deleted and the Single fails with an
        // IOException.
        if (!redacted.renameTo(file)) {
            redacted.delete()
            throw IOException("The document could not be written to $file.")
        }
        true
    }
}
