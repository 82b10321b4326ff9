/*
 * A whole-pixel width and height, with a shared zero value, an area and scaling.
 */
package com.pspdfkit.internal.datastructures

/** A size in whole pixels. */
data class InternalSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val zero = InternalSize(0, 0)
    }
}

fun InternalSize.area(): Int = width * height

/**
 * Truncates toward zero: 101 × 0.5 gives 50.
 */
operator fun InternalSize.times(factor: Float): InternalSize = InternalSize((width * factor).toInt(), (height * factor).toInt())
