/*
 * Both calls look up the activity's currently shown document when they run and hand it to a
 * processor fragment, either to overwrite it or to write to the target Uri.
 */
package com.pspdfkit.internal.ui.redaction

import android.net.Uri
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

/** Applies the redactions through a [RedactionProcessorFragment] on the activity; nothing while no document is shown. */
internal class RedactionUiCoordinatorImpl(
    private val userInterfaceCoordinator: PdfActivityUserInterfaceCoordinator
) : RedactionUiCoordinator {

    /**
     * This is read anew on each call, so whatever document is shown at that moment is used; it is
     * null while the fragment or its document is missing.
     */
    private val document: InternalPdfDocument?
        get() = userInterfaceCoordinator.activity.pdfUiFragment.pdfFragment?.document as InternalPdfDocument?

    override fun applyRedactions() {
        val document = document ?: return
        RedactionProcessorFragment.showForOverwritingDocument(userInterfaceCoordinator.activity, document)
    }

    override fun applyRedactionsToNewDocument(targetUri: Uri) {
        val document = document ?: return
        RedactionProcessorFragment.showForRedactingToNewDocument(userInterfaceCoordinator.activity, document, targetUri)
    }
}
