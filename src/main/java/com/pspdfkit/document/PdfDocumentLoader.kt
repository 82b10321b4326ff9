/*
 * Opens a PDF from a URI or a DocumentSource. It checks that the SDK is set up, reads all of the
 * source's bytes, and hands them with the password to the native side, then wraps the result as a
 * PdfDocument that keeps its source. openDocumentsAsync accepts exactly one source; an empty list
 * or a longer one ends in onError.
 */
package com.pspdfkit.document

import android.content.Context
import android.net.Uri
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils
import io.reactivex.rxjava3.core.Single
import java.io.UncheckedIOException

/** Opens PDF documents. The SDK is started from the app's manifest first if it isn't yet. */
object PdfDocumentLoader {

    /**
     * Uses no password, so an encrypted document can be opened only through a DocumentSource that
     * carries one.
     */
    @JvmStatic
    fun openDocument(context: Context, uri: Uri): PdfDocument = openDocument(context, DocumentSource(uri))

    /** Opens the document; throws an IOException when its data can't be read or isn't a PDF, or the password is wrong. */
    @JvmStatic
    fun openDocument(context: Context, source: DocumentSource): PdfDocument {
        PSPDFKitInitializationUtils.checkInitialization(context)
        val data = try {
            DataProviderShim(source.dataProvider).let { it.read(it.size, 0) }
        } catch (e: UncheckedIOException) {
            // Rethrows the IOException inside, so callers see the same exception type as for the
            // other read failures. An UncheckedIOException always has a cause, so the cause is
            // never null here.
            throw e.cause!!
        }
        return InternalPdfDocument(NativeDocument.open(data, source.password), source)
    }

    /**
     * Runs only when subscribed, on the subscribing thread; failures arrive as onError.
     */
    @JvmStatic
    fun openDocumentAsync(context: Context, source: DocumentSource): Single<PdfDocument> =
        Single.fromCallable { openDocument(context, source) }

    /** Opens the document of the sources when subscribed; documents are made of one source. */
    @JvmStatic
    fun openDocumentsAsync(context: Context, sources: List<DocumentSource>): Single<PdfDocument> =
        Single.fromCallable { openDocument(context, sources.single()) }
}
