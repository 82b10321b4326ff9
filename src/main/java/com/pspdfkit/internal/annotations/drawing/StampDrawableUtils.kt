/*
 * Picks a stamp's drawing colour: the stamp's own colour when it is visible, otherwise a colour
 * chosen from the title.
 */
package com.pspdfkit.internal.annotations.drawing

import android.graphics.Color
import com.pspdfkit.annotations.StampAnnotation

/** Helpers for drawing stamps. */
object StampDrawableUtils {
    private val GREEN = Color.rgb(0x2E, 0x7D, 0x32)
    private val RED = Color.rgb(0xC6, 0x28, 0x28)
    private val BLUE = Color.rgb(0x1E, 0x40, 0xAF)
    private val POSITIVE = setOf("APPROVED", "ACCEPTED", "COMPLETED", "FINAL")
    private val NEGATIVE = setOf("REJECTED", "NOT APPROVED", "NOT_APPROVED", "VOID", "CONFIDENTIAL")

    /** The stamp's own colour, or the usual colour of its title: green for approvals, red for refusals, else blue. */
    @JvmStatic
    fun getStampColor(stamp: StampAnnotation): Int {
        // Any colour with a nonzero alpha is used as is; only a fully transparent one (alpha 0)
        // falls through to the title.
        if (Color.alpha(stamp.color) != 0) return stamp.color
        // The title is uppercased before matching, so "Approved" gives green; a null title becomes
        // empty and gives blue. Only whole titles match, so "APPROVED BY" stays blue.
        val title = stamp.title?.uppercase().orEmpty()
        return when (title) {
            in POSITIVE -> GREEN
            in NEGATIVE -> RED
            else -> BLUE
        }
    }
}
