@file:JvmName("RectFExtensionsKt")

package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.PdfRect

/**
 * Sorts the rect so that left is always smaller than right and top is not smaller than bottom.
 */
internal fun RectF.sortPdfRect() {
    // sort() leaves top ≤ bottom, and the flip then makes top ≥ bottom, as in PDF space where y
    // grows upward. For example, top 2 and bottom 10 become top 10 and bottom 2.
    sort()
    if (top < bottom) {
        flipVertical()
    }
}

/**
 * Flip the rectangle's top and bottom edges.
 */
internal fun RectF.flipVertical() {
    val temp = top
    top = bottom
    bottom = temp
}

/**
 * Convert RectF to PdfRect with just the different coordinate names.
 */
internal fun RectF.toPdfRect(): PdfRect {
    return PdfRect(left, top, right, bottom)
}

/**
 * Get center point of the rectangle.
 */
internal fun RectF.getCenter(): PointF {
    return PointF((left + right) / 2f, (top + bottom) / 2f)
}
