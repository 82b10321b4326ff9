/*
 * Ends the active mode of the document view when the selection it holds is the one reported as
 * dropped.
 */
package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.datastructures.TextSelection
import com.pspdfkit.internal.views.document.DocumentView

/** The special mode in which text is selected; it ends when the selection is dropped. */
internal class TextSelectionSpecialModeHandler(private val documentView: DocumentView) {

    /** The selection was dropped (e.g. by a tap beside it): the mode ends. */
    fun onTextSelectionDropped(textSelection: TextSelection?) {
        // Compared by equality, so dropping an older selection leaves a newer one and the mode in
        // place.
        if (documentView.textSelection == textSelection) {
            documentView.exitCurrentlyActiveMode()
        }
    }
}
