package com.pspdfkit.internal.model

import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.javascript.JavaScriptProvider
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.forms.FormProviderImpl
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Scheduler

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

    private val formProviderImpl by lazy { FormProviderImpl(this) }

    /** Whether the document's scripts run. */
    val javaScriptProvider = JavaScriptProvider()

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

    override fun getFormProvider(): FormProviderImpl = formProviderImpl

    /** Whether the document can't be saved: it doesn't come from a file of this device. */
    open val isReadOnly: Boolean
        get() = !documentSource.isFileSource

    /** A scheduler for work on the document's data, at the given priority. */
    fun getMetadataScheduler(priority: Int): Scheduler = metadataScheduler.priority(priority)
}
