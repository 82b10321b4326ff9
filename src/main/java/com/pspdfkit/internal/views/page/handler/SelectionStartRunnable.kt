/*
 * Places the cursor in the edit text at the given offset, or at the end of the text when the
 * offset is negative.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal class SelectionStartRunnable(
    private val widget: ContentEditingEditText,
    private val selStart: Int,
) : () -> Unit {
    override fun invoke() {
        widget.setSelection(
            if (selStart < 0) widget.length() else selStart,
        )
    }
}
