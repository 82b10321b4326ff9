/*
 * Handles the print request from a document's JavaScript by sending it to the activity's UI, and
 * always reports it as handled.
 */
package com.pspdfkit.internal.ui.javascript

import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.ui.PdfUiImpl

/**
 * Implementation for JavaScript actions performed by [PdfActivity].
 */
internal class PdfActivityJsPlatformDelegate(
    val pdfUiImpl: PdfUiImpl
) : JsPlatformDelegate {

    override fun printDocument(jsPrintParams: JsPrintParams): Boolean {
        // With the UI enabled the user picks the options in the print dialog; otherwise the
        // script's own print options are used directly.
        if (jsPrintParams.uiEnabled) {
            pdfUiImpl.showPrintDialog()
        } else {
            pdfUiImpl.performPrint(jsPrintParams.printOptions)
        }
        return true
    }
}
