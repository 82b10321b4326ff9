@file:JvmName("RoundedRectPathFactory")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

/**
 * Creates a rounded rect [Path].
 *
 * @param rect The rect.
 * @param radiusX The radius of the round corner on the x-axis.
 * @param radiusY The radius of the round corner on the y-axis.
 * @param path The path to draw into, or null to create a new one.
 *
 * @return A rounded rect path.
 */
internal fun createRoundedRectPath(
    rect: RectF,
    radiusX: Float,
    radiusY: Float,
    path: Path?
): Path {
    val left = rect.left
    val top = rect.top
    val right = rect.right
    val bottom = rect.bottom

    // Clamping to half the width and height keeps opposite corners from overlapping. For a width
    // of 10 and radiusX 8, rx becomes 5. A negative radius becomes 0.
    val rx = MathUtils.clamp(radiusX, 0f, (right - left) / 2f)
    val ry = MathUtils.clamp(radiusY, 0f, (bottom - top) / 2f)

    // These constants are used for creating a smooth curve for rounded corners (1 - a (where a represents 0.5522847)).
    val caX = 1f - 0.5522847f
    val caY = 1f - 0.5522847f

    // A passed path is appended to, not reset, so any existing contours are kept.
    val roundedRect = path ?: Path()

    // Only when both radii are zero is a plain rectangle drawn. If just one is zero, the curves
    // below flatten into straight corners.
    if (rx == 0f && ry == 0f) {
        roundedRect.moveTo(left, bottom)
        roundedRect.lineTo(left, top)
        roundedRect.lineTo(right, top)
        roundedRect.lineTo(right, bottom)
        roundedRect.close()
        return roundedRect
    }

    // Start from bottom left.
    roundedRect.moveTo(left + rx, bottom)

    // Bottom-left corner, up to bottomLeft - ry.
    roundedRect.cubicTo(
        left + caX * rx, bottom,
        left, bottom - caY * ry,
        left, bottom - ry
    )

    // Go to topLeft + ry.
    roundedRect.lineTo(left, top + ry)

    // Top-left corner.
    roundedRect.cubicTo(
        left, top + caY * ry,
        left + caX * rx, top,
        left + rx, top
    )

    // Go to topRight - rx.
    roundedRect.lineTo(right - rx, top)

    // Top-right corner, down to topRight + ry.
    roundedRect.cubicTo(
        right - caX * rx, top,
        right, top + caY * ry,
        right, top + ry
    )

    // Go to bottomRight - ry.
    roundedRect.lineTo(right, bottom - ry)

    // Bottom-right corner, to bottomRight - rx.
    roundedRect.cubicTo(
        right, bottom - caY * ry,
        right - caX * rx, bottom,
        right - rx, bottom
    )

    // Go to bottomLeft + rx.
    roundedRect.lineTo(left + rx, bottom)

    // Closing joins the last segment back to the starting point so fills and strokes meet cleanly.
    roundedRect.close()

    return roundedRect
}
