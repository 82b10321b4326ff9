/*
 * Opens a PDF embedded in the current document in its place, then jumps to the action's page. The
 * embedded file is looked up asynchronously by name and prepared for viewing on an IO scheduler.
 * Once that is done, the fragment's source and page index are set on the main thread.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.PdfFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class GoToEmbeddedActionExecutor(
    /** The [PdfFragment] on which the [GoToEmbeddedAction] is to be executed.  */
    private val fragment: PdfFragment
) : ActionExecutor<GoToEmbeddedAction> {

    override fun executeAction(action: GoToEmbeddedAction, sender: ActionSender?): Boolean {
        // When the action has a null or empty path, or no document is loaded, nothing happens and
        // false is returned.
        if (!action.pdfPath.isNullOrEmpty() && fragment.document != null) {
            fragment.document!!.getEmbeddedFilesProvider()
                .getEmbeddedFileWithFileNameAsync(action.pdfPath!!, true)
                .subscribe { embeddedFile -> openEmbeddedFile(embeddedFile, action.pageIndex) }
            // True is returned as soon as the lookup starts, so it does not show whether the file
            // was found or opened.
            return true
        }
        return false
    }

    private fun openEmbeddedFile(embeddedFile: EmbeddedFile, pageIndex: Int) {
        DocumentSharingProviderProcessor
            // Prepare document for viewing.
            .prepareEmbeddedFileForSharing(fragment.requireContext(), embeddedFile)
            .subscribeOn(Modules.getThreading().getIoScheduler(10))
            // Open document on done.
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                fragment.setCustomPdfSource(DocumentSource(ContentResolverDataProvider(uri)))
                // This is set after the source is swapped, so the index refers to the embedded
                // document.
                fragment.pageIndex = pageIndex
            }, { _ ->
                // The current document stays open if the embedded file cannot be prepared.
            })
    }
}
