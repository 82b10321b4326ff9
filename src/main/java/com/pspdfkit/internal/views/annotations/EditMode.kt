/*
 * Wraps the handle a touch grabbed; isScaleOrEditHandleSet is true only when that handle names a
 * scale handle, so a mode from drag() moves the selection instead.
 */
package com.pspdfkit.internal.views.annotations

/** What a touch on the selection does: moves it (no handle) or resizes it by the handle touched. */
class EditMode(val editModeHandle: EditModeHandle) {

    /** Whether a handle (not the body of the selection) was touched. */
    val isScaleOrEditHandleSet: Boolean
        get() = editModeHandle.scaleHandle != null

    companion object {
        /**
         * A new empty EditModeHandle each time, so its scale handle is null.
         */
        @JvmStatic
        fun drag() = EditMode(EditModeHandle())
    }
}
