/*
 * Sets a selection range on the edit text, treating a negative start as 0 and a negative end as
 * the text length, so (-1, -1) selects everything.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal class SelectionStartAndEndRunnable(
    private val widget: ContentEditingEditText,
    private val selStart: Int,
    private val selEnd: Int,
) : () -> Unit {
    override fun invoke() {
        widget.setSelection(
            if (selStart < 0) 0 else selStart,
            if (selEnd < 0) widget.length() else selEnd,
        )
    }
}
