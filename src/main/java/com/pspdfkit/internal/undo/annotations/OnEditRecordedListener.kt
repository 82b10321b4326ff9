/*
 * Lets recorders hand each finished edit to the undo manager.
 */
package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.internal.undo.Edit

/** Receives the edits made by the user, for undoing them later. */
fun interface OnEditRecordedListener {
    fun onEditRecorded(edit: Edit)
}
