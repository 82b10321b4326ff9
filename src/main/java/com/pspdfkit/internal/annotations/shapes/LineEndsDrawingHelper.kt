/*
 * Builds the glyphs drawn at line ends. It decides which types let the line run to its end point
 * and which are filled, and it builds each glyph's outline as a Path, in a frame with the tip at
 * the origin. It also works out the glyph's length from the line width, capped by the segment.
 * getLineEndLength gives the length that createLineEndPath takes, and lineEndNeedsFullLine tells
 * whether the line reaches the tip or stops that length short of it.
 */
@file:JvmName("LineEndsDrawingHelper")

package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.MathUtils

// Glyphs drawn at the ends of lines. A glyph path has its tip at the origin and lies along -x, so
// that +x points out of the line; it takes up the line end length back from the tip.

/** Whether the line runs on to its end point under the glyph, instead of stopping behind it. */
internal fun lineEndNeedsFullLine(type: LineEndType): Boolean = when (type) {
    // Open arrows, the butt bar and the slash are strokes only and cover nothing, so the line
    // shows through to its end; any type not listed, the enclosing glyphs among them, gives false.
    LineEndType.NONE,
    LineEndType.OPEN_ARROW,
    LineEndType.REVERSE_OPEN_ARROW,
    LineEndType.BUTT,
    LineEndType.SLASH -> true
    else -> false
}

/** Whether the glyph encloses an area that is filled with the fill colour. */
internal fun isLineEndFilled(type: LineEndType): Boolean = when (type) {
    // The same five types get their path closed and a half-width inset in createLineEndPath; every
    // other type is only stroked.
    LineEndType.SQUARE,
    LineEndType.CIRCLE,
    LineEndType.DIAMOND,
    LineEndType.CLOSED_ARROW,
    LineEndType.REVERSE_CLOSED_ARROW -> true
    else -> false
}

/**
 * The glyph's outline for a line of the given width, [length] long. Enclosing glyphs are drawn half
 * the width inside their box, so that their stroked outline stays within it.
 */
internal fun createLineEndPath(type: LineEndType, width: Float, length: Float): Path {
    val path = Path()
    // Example: a square with width 4 and length 20 gets inset 2, front -2, back -18 and halfHeight
    // 8; the 4-wide stroke reaches 2 past that box, to x -20..0 and y -10..10.
    val inset = if (isLineEndFilled(type)) width / 2f else 0f
    val front = -inset
    val back = -length + inset
    val halfHeight = length / 2f - inset
    when (type) {
        // Both arrows use the same open chevron with its point at the tip; the closed one becomes
        // a triangle when the path is closed below.
        LineEndType.OPEN_ARROW, LineEndType.CLOSED_ARROW -> {
            path.moveTo(back, -halfHeight)
            path.lineTo(front, 0f)
            path.lineTo(back, halfHeight)
        }
        // Point at the back and wide end at the tip, the mirror of the arrows above.
        LineEndType.REVERSE_OPEN_ARROW, LineEndType.REVERSE_CLOSED_ARROW -> {
            path.moveTo(front, -halfHeight)
            path.lineTo(back, 0f)
            path.lineTo(front, halfHeight)
        }
        LineEndType.SQUARE -> path.addRect(back, -halfHeight, front, halfHeight, Path.Direction.CW)
        // Centred halfway between front and back; in the example above that is centre -10 and
        // radius 8.
        LineEndType.CIRCLE -> path.addCircle((front + back) / 2f, 0f, halfHeight, Path.Direction.CW)
        LineEndType.DIAMOND -> {
            path.moveTo(front, 0f)
            path.lineTo((front + back) / 2f, -halfHeight)
            path.lineTo(back, 0f)
            path.lineTo((front + back) / 2f, halfHeight)
        }
        // Unfilled, so the inset is 0 and the bar across the tip spans the full length, from
        // -length/2 to length/2.
        LineEndType.BUTT -> {
            path.moveTo(0f, -halfHeight)
            path.lineTo(0f, halfHeight)
        }
        // Crosses the tip itself and reaches a quarter length beyond it: length 20 runs from (-5,
        // 10) to (5, -10).
        LineEndType.SLASH -> {
            path.moveTo(-length / 4f, halfHeight)
            path.lineTo(length / 4f, -halfHeight)
        }
        LineEndType.NONE -> {}
    }
    // Joins the last point to the first, which turns the closed arrows into triangles and the
    // diamond into a quadrilateral.
    if (isLineEndFilled(type)) {
        path.close()
    }
    return path
}

/**
 * The length of the glyph at [point] of the segment to [otherPoint]: it grows with the line width
 * ([slope] per unit of width, plus [constantTerm]) and is at most half the segment, so the glyphs
 * at both ends of a segment never overlap. It is the same for either order of the points.
 */
internal fun getLineEndLength(point: PointF, otherPoint: PointF, width: Float, slope: Float, constantTerm: Float): Float {
    val segmentLength = MathUtils.getDistanceBetweenPoints(point.x, point.y, otherPoint.x, otherPoint.y)
    // Example: width 3, slope 3 and constantTerm 2 ask for 11, and a segment 16 long caps it at 8.
    // A zero-length segment gives 0.
    return minOf(width * slope + constantTerm, segmentLength / 2f)
}
