/*
 * Names the scale handle under the finger, or none when the handle is built without one. Each
 * handle carries four flags telling which edges of the box it moves.
 */
package com.pspdfkit.internal.views.annotations

/** The handle of the selection under the finger: one of the scale handles around it, or none. */
class EditModeHandle @JvmOverloads constructor(val scaleHandle: ScaleHandle? = null) {

    /** The scale handles at the corners and sides of the selection's box. */
    enum class ScaleHandle(val left: Boolean, val top: Boolean, val right: Boolean, val bottom: Boolean) {
        /**
         * Corners set two adjacent flags and sides set one. No handle sets both left and right, or
         * both top and bottom, so one drag never moves opposite edges at once.
         */
        TOP_LEFT(true, true, false, false),
        TOP(false, true, false, false),
        TOP_RIGHT(false, true, true, false),
        RIGHT(false, false, true, false),
        BOTTOM_RIGHT(false, false, true, true),
        BOTTOM(false, false, false, true),
        BOTTOM_LEFT(true, false, false, true),
        LEFT(true, false, false, false),
    }
}
