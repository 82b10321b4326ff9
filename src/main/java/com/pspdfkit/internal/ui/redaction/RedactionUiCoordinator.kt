package com.pspdfkit.internal.ui.redaction

import android.net.Uri

/** Applies the redactions of the document that a PdfActivity shows. */
interface RedactionUiCoordinator {
    /** Applies them to the document itself, then shows it again on the same page. */
    fun applyRedactions()

    /** Writes a copy with them applied to the Uri, then shows the copy beside the document. */
    fun applyRedactionsToNewDocument(targetUri: Uri)
}
