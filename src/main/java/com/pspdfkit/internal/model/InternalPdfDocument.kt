package com.pspdfkit.internal.model

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Scheduler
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

    private val annotationProviderImpl by lazy { AnnotationProviderImpl(this) }

    /** One thread per document for the work that reads or writes the document's data. */
    private val metadataScheduler = PriorityScheduler("pspdfkit-metadata", 1)

    override fun getUid(): String = nativeDocument.uid

    override fun getPageCount(): Int = nativeDocument.pageCount

    override fun getPageSize(pageIndex: Int): Size = nativeDocument.getPageSize(pageIndex).let { Size(it[0], it[1]) }

    override fun getPageRotation(pageIndex: Int): Int = nativeDocument.getPageRotation(pageIndex)

    override fun hasPermission(permission: DocumentPermissions): Boolean = nativeDocument.hasPermission(permission.name)

    override fun getTitle(): String? = nativeDocument.title ?: documentSource.dataProvider.title

    override fun getDocumentSource(): DocumentSource = documentSource

    override fun getAnnotationProvider(): AnnotationProviderImpl = annotationProviderImpl

    override fun getPageBinding(): PageBinding = when (nativeDocument.readingDirection) {
        "R2L" -> PageBinding.RIGHT_EDGE
        "L2R" -> PageBinding.LEFT_EDGE
        else -> PageBinding.UNKNOWN
    }

    private val documentLock = ReentrantLock()

    /** Held while the document's content is read in one go, such as its text. */
    fun getDocumentLock(): Lock = documentLock

    /** The text of the page. */
    fun getPageText(pageIndex: Int): String = nativeDocument.getPageText(pageIndex)

    /** The boxes of the page's words in PDF points. */
    fun getPageTextRects(pageIndex: Int): List<RectF> =
        nativeDocument.getPageTextRects(pageIndex).map { RectF(it[0], it[1], it[2], it[3]) }

    /** The box of the word at the PDF point, looked for within the tolerance in points; null when none. */
    fun getPageTextRect(pageIndex: Int, point: PointF, tolerance: Int): RectF? =
        getPageTextRects(pageIndex).firstOrNull { rect ->
            point.x >= rect.left - tolerance && point.x <= rect.right + tolerance &&
                point.y <= rect.top + tolerance && point.y >= rect.bottom - tolerance
        }

    /** Whether the document can't be saved: it doesn't come from a file of this device. */
    open val isReadOnly: Boolean
        get() = !documentSource.isFileSource

    /** A scheduler for work on the document's data, at the given priority. */
    fun getMetadataScheduler(priority: Int): Scheduler = metadataScheduler.priority(priority)
}
