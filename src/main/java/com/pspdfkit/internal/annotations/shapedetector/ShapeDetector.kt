/*
 * Classifies a hand-drawn ink path as a line, an arrow, a rectangle or an ellipse by its geometry
 * alone. detectShape tries a line first, then an arrow with its head at the end, then an arrow
 * with its head at the start, and only then a closed shape. The first test that passes wins. Open
 * shapes are judged by how straight their shaft is. Closed ones are cut where they overshoot their
 * start, resampled to evenly spaced points, and sorted by the number of sharp turns and then by
 * enclosed area or spread of radius. Every threshold is a share of a length or an angle, so the
 * drawing's size doesn't change the result.
 */
package com.pspdfkit.internal.annotations.shapedetector

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** Chord over path length from which a stroke counts as a straight line. */
private const val MIN_STRAIGHTNESS = 0.95f

/** Largest distance of a straight line's points from its chord, as a share of the chord. */
private const val MAX_LINE_DEVIATION = 0.1f

/** Largest distance of an arrow head's points from the tip, as a share of the shaft. */
private const val MAX_ARROW_HEAD_SIZE = 0.5f

/** How far, as a share of the shaft, arrow head points may lie beyond the tip. */
private const val MAX_ARROW_HEAD_OVERSHOOT = 0.1f

/** Smallest reach of each barb back along and across the shaft, as a share of the shaft. */
private const val MIN_BARB_SIZE = 0.05f

/** Largest gap between the ends of a closed shape, as a share of its path length. */
private const val MAX_CLOSING_GAP = 0.2f

/** Points a closed outline is resampled to, and the window (in points) its turns are measured over. */
private const val OUTLINE_SAMPLES = 128
/**
 * With 128 samples, a window of 4 measures each turn across 1/32 of the outline on each side of a
 * point.
 */
private const val CORNER_WINDOW = 4

/** Smallest turn, in radians, over the window that makes a corner (45°). */
private const val MIN_CORNER_TURN = (Math.PI / 4).toFloat()

/** Smallest share of its bounding box that a rectangle's outline encloses (an ellipse encloses π/4). */
private const val MIN_RECTANGLE_AREA_RATIO = 0.8f

/** Largest spread (standard deviation over mean) of an ellipse's points' radii, in the ellipse's own units. */
private const val MAX_ELLIPSE_RADIUS_SPREAD = 0.15f

/** Recognises shapes in ink drawn by hand, for the magic ink tool. */
internal class ShapeDetector(private val context: Context) {

    /**
     * Recognises the shape drawn by [points], the points of all strokes of an ink annotation one
     * after another: a straight line, a line with an arrow head drawn at its start or its end, a
     * rectangle, or a circle or ellipse; anything else gives [ShapeTemplateIdentifier.NO_TEMPLATE].
     * The confidence is 0 to 100.
     */
    fun detectShape(points: List<PointF>): ShapeDetectorResult {
        // A single point, or none, has no length or direction to judge.
        if (points.size < 2) return NO_MATCH
        // The confidence is the straightness as a percentage; for example, a chord of 98 over a
        // path of 100 gives 98.
        straightness(points)?.let { return ShapeDetectorResult(ShapeTemplateIdentifier.LINE, it * 100f) }
        arrowShaftStraightness(points)?.let { return ShapeDetectorResult(ShapeTemplateIdentifier.LINE_ARROW_END, it * 100f) }
        // Read backwards, a head drawn before the shaft comes after it.
        arrowShaftStraightness(points.asReversed())?.let { return ShapeDetectorResult(ShapeTemplateIdentifier.LINE_ARROW_START, it * 100f) }
        return detectClosedShape(points)
    }

    /** Chord over path length when the points run straight from first to last, else null. */
    private fun straightness(points: List<PointF>): Float? {
        val first = points.first()
        val last = points.last()
        val chord = distance(first, last)
        // A stroke that ends where it began has no chord to measure against, so only the
        // closed-shape test can match it.
        if (chord == 0f) return null
        val straightness = chord / pathLength(points)
        if (straightness < MIN_STRAIGHTNESS) return null
        // The cross product divided by the chord is each point's perpendicular distance from the
        // line through first and last. For a chord from (0,0) to (100,0), point (50,8) gives
        // |100·(0−8) − (0−50)·0| / 100 = 8, within the limit of 0.1·100 = 10.
        val maxDeviation = points.maxOf { abs((last.x - first.x) * (first.y - it.y) - (first.x - it.x) * (last.y - first.y)) / chord }
        return if (maxDeviation <= MAX_LINE_DEVIATION * chord) straightness else null
    }

    /**
     * The straightness of the shaft when the points are a straight shaft followed by an arrow head
     * at its end: the longest straight run from the first point is the shaft, and all later points
     * must lie near its end, behind it, with barbs on both sides.
     */
    private fun arrowShaftStraightness(points: List<PointF>): Float? {
        // The shaft's end is tried from the second-to-last point downwards, so the longest
        // straight run from the start is found first. The head test on the remaining points then
        // decides alone, and no shorter shaft is tried after it. The head always has at least one
        // point, and with two points in all the loop doesn't run.
        for (shaftEnd in points.size - 2 downTo 1) {
            val straightness = straightness(points.subList(0, shaftEnd + 1)) ?: continue
            return if (isArrowHead(points[0], points[shaftEnd], points.subList(shaftEnd + 1, points.size))) straightness else null
        }
        return null
    }

    /**
     * length is never 0 here: straightness returned a value for this same shaft, which needs a
     * nonzero chord.
     */
    private fun isArrowHead(shaftStart: PointF, tip: PointF, head: List<PointF>): Boolean {
        val length = distance(shaftStart, tip)
        val directionX = (tip.x - shaftStart.x) / length
        val directionY = (tip.y - shaftStart.y) / length
        var minAlong = 0f
        var minAcross = 0f
        var maxAcross = 0f
        for (point in head) {
            val x = point.x - tip.x
            val y = point.y - tip.y
            // along is the distance past the tip in the shaft's direction (negative means back
            // along the shaft), and across is the signed distance to either side of it.
            val along = x * directionX + y * directionY
            val across = y * directionX - x * directionY
            // One point more than half a shaft from the tip, or more than a tenth beyond it, means
            // the remaining points are not a head.
            if (sqrt(x * x + y * y) > MAX_ARROW_HEAD_SIZE * length || along > MAX_ARROW_HEAD_OVERSHOOT * length) return false
            minAlong = min(minAlong, along)
            minAcross = min(minAcross, across)
            maxAcross = max(maxAcross, across)
        }
        // minAlong and the across extremes start at 0, so a head must reach back and out to both
        // sides by more than 5% of the shaft. On a 100-long shaft, barbs reaching back 10 and out
        // 7 on each side pass, since each point lies about 12.2 from the tip, within 50.
        val minBarb = MIN_BARB_SIZE * length
        return minAlong < -minBarb && minAcross < -minBarb && maxAcross > minBarb
    }

    /**
     * A closed outline is a rectangle when it turns at four corners and fills its bounding box, and
     * an ellipse when it turns smoothly and its points keep their distance from the box centre.
     */
    private fun detectClosedShape(points: List<PointF>): ShapeDetectorResult {
        val length = pathLength(points)
        // The ends must lie within a fifth of the path of each other: on a 400-long path, a gap
        // over 80 means an open stroke.
        if (distance(points.first(), points.last()) > MAX_CLOSING_GAP * length) return NO_MATCH
        val bounds = RectF(points[0].x, points[0].y, points[0].x, points[0].y)
        points.forEach { bounds.union(it.x, it.y) }
        // A zero width or height would divide by zero in the area ratio and in scaling the radii.
        if (bounds.width() == 0f || bounds.height() == 0f) return NO_MATCH

        // A stroke drawn past its start is cut where, in its second half, it comes closest to it.
        var end = points.lastIndex
        var travelled = 0f
        for (i in 1 until points.size) {
            travelled += distance(points[i - 1], points[i])
            if (travelled >= length / 2 && distance(points[i], points[0]) < distance(points[end], points[0])) end = i
        }
        val outline = resampleClosed(points.subList(0, end + 1))

        val corners = countCorners(outline)
        // Any other count of corners, such as 3, gives no match.
        if (corners == 4) {
            // The rectangle's confidence is the share of its box it fills; for example, an outline
            // enclosing 90% of its box gives 90.
            val areaRatio = area(outline) / (bounds.width() * bounds.height())
            if (areaRatio >= MIN_RECTANGLE_AREA_RATIO) {
                return ShapeDetectorResult(ShapeTemplateIdentifier.RECTANGLE, min(areaRatio, 1f) * 100f)
            }
        } else if (corners == 0) {
            val radii = outline.map {
                // Scaling by the half-width and half-height maps an axis-aligned ellipse onto the
                // unit circle. In a 200×100 box centred at the origin, both (100,0) and (0,50) get
                // radius 1.
                val x = (it.x - bounds.centerX()) / (bounds.width() / 2f)
                val y = (it.y - bounds.centerY()) / (bounds.height() / 2f)
                sqrt(x * x + y * y)
            }
            val mean = radii.average().toFloat()
            // The spread is the standard deviation over the mean, and confidence is (1 −
            // spread)·100; a spread of 0.1 gives 90.
            val spread = sqrt(radii.sumOf { ((it - mean) * (it - mean)).toDouble() } / radii.size).toFloat() / mean
            if (spread <= MAX_ELLIPSE_RADIUS_SPREAD) {
                // CIRCLE also stands for ellipses, since the radii were scaled per axis.
                return ShapeDetectorResult(ShapeTemplateIdentifier.CIRCLE, (1f - spread) * 100f)
            }
        }
        return NO_MATCH
    }

    /** The closed outline through [points] (last joined to first) as evenly spaced points. */
    private fun resampleClosed(points: List<PointF>): List<PointF> {
        // Adding the first point again lets the last samples fall on the closing segment. Samples
        // sit at i·step for i from 0 to 127, so the first point is never repeated at the end.
        val closed = points + points[0]
        val step = pathLength(closed) / OUTLINE_SAMPLES
        val result = ArrayList<PointF>(OUTLINE_SAMPLES)
        var segment = 0
        var segmentStart = 0f
        for (i in 0 until OUTLINE_SAMPLES) {
            val position = i * step
            // Positions only rise, so the segment index only moves forward. Stopping at
            // closed.size − 2 keeps segment + 1 inside the list.
            while (segment < closed.size - 2 && segmentStart + distance(closed[segment], closed[segment + 1]) < position) {
                segmentStart += distance(closed[segment], closed[segment + 1])
                segment++
            }
            val from = closed[segment]
            val to = closed[segment + 1]
            val segmentLength = distance(from, to)
            // The clamp catches positions that rounding puts just past a segment's end, and a
            // zero-length segment from a repeated point gives t 0 instead of dividing by zero.
            val t = if (segmentLength == 0f) 0f else MathUtils.clamp((position - segmentStart) / segmentLength, 0f, 1f)
            result.add(PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t))
        }
        return result
    }

    /** The number of runs of sharp turns around the closed, evenly spaced outline. */
    private fun countCorners(outline: List<PointF>): Int {
        val size = outline.size
        val sharp = BooleanArray(size) { i ->
            val previous = outline[(i - CORNER_WINDOW + size) % size]
            val current = outline[i]
            val next = outline[(i + CORNER_WINDOW) % size]
            val inX = current.x - previous.x
            val inY = current.y - previous.y
            val outX = next.x - current.x
            val outY = next.y - current.y
            // atan2 of cross and dot gives the signed angle between the incoming and outgoing
            // chords. On a round 128-sample outline it is 4·2π/128 ≈ 11°, well under 45°, while a
            // right-angle corner turns about 90°.
            abs(atan2(inX * outY - inY * outX, inX * outX + inY * outY)) > MIN_CORNER_TURN
        }
        // Counts the starts of runs of sharp samples, wrapping past index 0, so a run that crosses
        // the start counts once.
        return (0 until size).count { sharp[it] && !sharp[(it - 1 + size) % size] }
    }

    /**
     * Shoelace formula; abs accepts either drawing direction. The unit square
     * (0,0),(1,0),(1,1),(0,1) sums to 2, giving area 1.
     */
    private fun area(outline: List<PointF>): Float {
        var sum = 0f
        for (i in outline.indices) {
            val current = outline[i]
            val next = outline[(i + 1) % outline.size]
            sum += current.x * next.y - next.x * current.y
        }
        return abs(sum) / 2f
    }

    /**
     * Sums in Double and then narrows to Float.
     */
    private fun pathLength(points: List<PointF>): Float = (1 until points.size).sumOf { distance(points[it - 1], points[it]).toDouble() }.toFloat()

    private fun distance(first: PointF, second: PointF): Float = MathUtils.getDistanceBetweenPoints(first.x, first.y, second.x, second.y)

    companion object {
        // Shared result for every failed test, with confidence 0.
        private val NO_MATCH = ShapeDetectorResult(ShapeTemplateIdentifier.NO_TEMPLATE, 0f)

        /** Shape detection is done by the SDK's own code, so it is supported on every device. */
        @JvmStatic
        fun isSupported(): Boolean = true
    }
}
