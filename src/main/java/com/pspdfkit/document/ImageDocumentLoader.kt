/*
 * Turns an image source into a one-page PdfDocument. It checks that the SDK is set up, reads all
 * of the source's bytes, and asks the native side to build a document from them. The result is
 * wrapped with the source kept as both the document source and the image source.
 */
package com.pspdfkit.document

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils
import io.reactivex.rxjava3.core.Single

/** Opens images (JPEG or PNG) as documents of one page that shows the image. */
object ImageDocumentLoader {

    /** Opens the image; throws an IOException when its data isn't an image that can be read. */
    @JvmStatic
    fun openDocument(context: Context, source: DocumentSource): PdfDocument {
        PSPDFKitInitializationUtils.checkInitialization(context)
        // The whole image is held in memory at once before it is decoded.
        val data = DataProviderShim(source.dataProvider).let { it.read(it.size, 0) }
        return InternalPdfDocument(NativeDocument.openImage(data), source, imageDocumentSource = source)
    }

    /**
     * Nothing runs until a subscriber arrives. The work then runs on the subscribing thread, and
     * any exception arrives as onError.
     */
    @JvmStatic
    fun openDocumentAsync(context: Context, source: DocumentSource): Single<PdfDocument> =
        Single.fromCallable { openDocument(context, source) }

    /** The activity configuration for image documents: nothing in it is set apart for them, so it is the one given. */
    @JvmStatic
    fun getDefaultImageDocumentActivityConfiguration(configuration: PdfActivityConfiguration): PdfActivityConfiguration = configuration
}
