/*
 * Builds Android Path outlines for "cloudy" borders, which are chains of overlapping circular arcs
 * running along a polygon, a rectangle or an ellipse. Each public entry point resets or creates
 * the path and derives the arc radius with getArcRadius. It then samples evenly spaced arc centers
 * along the outline: computeArcCenterPoints per polygon edge, or computeEllipticArcCenterPoints
 * over a 360-segment ellipse approximation. computeCloudPolygonPath then draws one arc around each
 * center, from where its circle meets the previous circle to where it meets the next one.
 * Clockwise arcs go through Path.arcTo and the others through addBezierArc. The rectangle and
 * ellipse entry points inset the caller's RectF in place.
 */
@file:JvmName("CloudyBorderPathFactory")

package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

// Helpers for creating paths for cloudy borders.

private const val PI = Math.PI.toFloat()

/**
 * Arc centers are spaced radius times this ratio apart, so neighbouring circles overlap (1.75r <
 * 2r). This keeps the acos in rotationForCirclesIntersection within its domain for normal spacing.
 */
private const val CLOUD_BORDER_EFFECT_STEP_RATIO = 1.75f

/**
 * Multiplier applied to the border width by getArcRadius, e.g. width 2 gives radius 8.5.
 */
private const val CLOUD_BORDER_EFFECT_BASE_RADIUS = 4.25f

/**
 * Extra sweep in radians added to every arc, so each arc starts slightly before its intersection
 * with the previous circle.
 */
private const val CLOUD_BORDER_OVERLAP = 0.3f

/**
 * Per-axis comparison rather than Euclidean distance; used to drop zero-length edges and
 * coincident arc centers.
 */
private fun equalTo(p0: PointF, p1: PointF, tolerance: Float = 0.01f): Boolean {
    return abs(p0.x - p1.x) <= tolerance && abs(p0.y - p1.y) <= tolerance
}

private fun distanceTo(p0: PointF, p1: PointF): Float {
    return MathUtils.getDistanceBetweenPoints(p0.x, p0.y, p1.x, p1.y)
}

/**
 * Calculate the number of Bézier curve fragments needed to represent the circle arc with the given
 * sweepAngle.
 */
private fun numberOfCurveFragments(sweepAngle: Float): Int {
    // No need for more than a full Bézier curve fragment in case of a circle sector.
    return if (abs(sweepAngle) <= PI / 2) 1 else (abs(sweepAngle) / (PI / 2)).toInt()
}

/**
 * Calculate the angle of Bézier curve fragment portion in radians.
 */
private fun calculateCurveFragmentAngle(sweepAngle: Float): Float {
    // Example: a sweep of π gives 2 fragments of π/2, while a sweep of 2.5 rad truncates to 1
    // fragment of the full 2.5 rad.
    return if (abs(sweepAngle) <= PI / 2) {
        sweepAngle
    } else {
        sweepAngle / numberOfCurveFragments(sweepAngle)
    }
}

/**
 * Calculate the sweep angle from startAngle to endAngle in the given direction.
 */
private fun calculateSweepAngle(clockwise: Boolean, startAngle: Float, endAngle: Float): Float {
    // For inputs in [0, 2π) the result is non-negative. Example: clockwise from 5.0 to 1.0 wraps
    // to 2π − 5.0 + 1.0 ≈ 2.28.
    return if (clockwise) {
        val alpha = startAngle - endAngle
        if (alpha > 0) {
            // [startAngle -> endAngle] span crosses 0 angle.
            2.0f * PI - startAngle + endAngle
        } else {
            endAngle - startAngle
        }
    } else {
        val alpha = startAngle - endAngle
        if (alpha > 0) {
            startAngle - endAngle
        } else {
            // [startAngle -> endAngle] span crosses 0 angle.
            2.0f * PI - endAngle + startAngle
        }
    }
}

/**
 * Add an arc drawn with Bézier curves to the Path.
 */
fun addBezierArc(path: Path, center: PointF, radius: Float, startAngle: Float, sweepAngle: Float, clockwise: Boolean) {
    // The sign of the fragment angle follows the sign of sweepAngle and decides the control-point
    // orientation. The clockwise flag only decides the traversal order of the sectors.
    val curveFragmentAngle = calculateCurveFragmentAngle(sweepAngle)
    val clockwiseCircularSector = curveFragmentAngle > 0f
    val curveFragmentAngleHalf = curveFragmentAngle / 2.0f

    var startSector = 0
    var finishSector = numberOfCurveFragments(sweepAngle)

    // Control-handle length for a cubic Bézier approximating a circular arc, equal to
    // (4/3)·tan(θ/4); for θ = π/2 it is about 0.5523. The abs leaves the direction to the branches
    // below.
    val kappa = abs(4f / 3f * (1f - cos(curveFragmentAngleHalf.toDouble())) / sin(curveFragmentAngleHalf.toDouble())).toFloat()
    var pathIncomplete = true

    // Clockwise walks the sectors forward from startAngle. Otherwise it walks them backwards, so
    // the arc is traced from startAngle + sweep back to startAngle.
    val sectorsProgression = if (clockwise) startSector until finishSector else (finishSector - 1 downTo startSector)
    for (currentSector in sectorsProgression) {
        val sectorStartAngle = startAngle + currentSector * curveFragmentAngle
        val sectorFinishAngle = startAngle + (currentSector + 1) * curveFragmentAngle

        val cosSectorStart = cos(sectorStartAngle.toDouble()).toFloat()
        val cosSectorFinish = cos(sectorFinishAngle.toDouble()).toFloat()
        val sinSectorStart = sin(sectorStartAngle.toDouble()).toFloat()
        val sinSectorFinish = sin(sectorFinishAngle.toDouble()).toFloat()

        val sectorStartX = radius * cosSectorStart + center.x
        val sectorStartY = radius * sinSectorStart + center.y

        // Control points sit along the tangent (−sin, cos) at each sector end, scaled by kappa;
        // the sign flips when the fragment angle is negative.
        val firstControlPointX = if (clockwiseCircularSector) {
            radius * (cosSectorStart - kappa * sinSectorStart) + center.x
        } else {
            radius * (cosSectorStart + kappa * sinSectorStart) + center.x
        }

        val firstControlPointY = if (clockwiseCircularSector) {
            radius * (sinSectorStart + kappa * cosSectorStart) + center.y
        } else {
            radius * (sinSectorStart - kappa * cosSectorStart) + center.y
        }

        val secondControlPointX = if (clockwiseCircularSector) {
            radius * (cosSectorFinish + kappa * sinSectorFinish) + center.x
        } else {
            radius * (cosSectorFinish - kappa * sinSectorFinish) + center.x
        }

        val secondControlPointY = if (clockwiseCircularSector) {
            radius * (sinSectorFinish - kappa * cosSectorFinish) + center.y
        } else {
            radius * (sinSectorFinish + kappa * cosSectorFinish) + center.y
        }

        val sectorFinishX = radius * cosSectorFinish + center.x
        val sectorFinishY = radius * sinSectorFinish + center.y

        if (clockwise) {
            if (pathIncomplete) {
                pathIncomplete = false

                // Only the first sector begins with a moveTo on an empty path or a lineTo onto the
                // existing contour. This joins consecutive arcs into one continuous outline.
                if (path.isEmpty) {
                    path.moveTo(sectorStartX, sectorStartY)
                } else {
                    path.lineTo(sectorStartX, sectorStartY)
                }
            }

            path.cubicTo(
                firstControlPointX,
                firstControlPointY,
                secondControlPointX,
                secondControlPointY,
                sectorFinishX,
                sectorFinishY,
            )
        } else {
            if (pathIncomplete) {
                pathIncomplete = false

                if (path.isEmpty) {
                    path.moveTo(sectorFinishX, sectorFinishY)
                } else {
                    path.lineTo(sectorFinishX, sectorFinishY)
                }
            }

            // Reversed cubic: the control points are swapped and the end is the sector start, so
            // this sector is traced finish to start.
            path.cubicTo(
                secondControlPointX,
                secondControlPointY,
                firstControlPointX,
                firstControlPointY,
                sectorStartX,
                sectorStartY,
            )
        }
    }
}

/**
 * Add an arc to the path, using arcTo when clockwise and Bézier curves otherwise.
 */
private fun addArcToPath(path: Path, center: PointF, radius: Float, startAngle: Float, sweepAngle: Float, clockwise: Boolean) {
    // arcTo takes a bounding oval and degrees. Android joins the arc to the current point with a
    // line when the path is not empty.
    if (clockwise) {
        path.arcTo(
            RectF(
                center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius,
            ),
            Math.toDegrees(startAngle.toDouble()).toFloat(),
            Math.toDegrees(sweepAngle.toDouble()).toFloat(),
        )
    } else {
        addBezierArc(path, center, radius, startAngle, sweepAngle, clockwise)
    }
}

private fun isNaN(x: Float): Boolean {
    return x.isNaN()
}

/**
 * Two circles of equal radius r whose centers are d apart intersect at ±acos(d / 2r) from the
 * direction p0→p1. The direction is normalised to [0, 2π). If d > 2r, the acos argument exceeds 1
 * and the result is NaN, which the caller handles. Example: d = 1.75r gives about 0.505 rad.
 */
private fun rotationForCirclesIntersection(p0: PointF, p1: PointF, radius: Float, clockwise: Boolean): Float {
    val xBase = p0.x
    val yBase = p0.y
    val xCircle = p1.x
    val yCircle = p1.y
    val angle = acos((sqrt(((xBase - xCircle) * (xBase - xCircle) + (yBase - yCircle) * (yBase - yCircle)).toDouble()) / radius) * 0.5f)
    var clockwisePresetAngle = atan2((yCircle - yBase).toDouble(), (xCircle - xBase).toDouble())

    if (clockwisePresetAngle < 0) {
        clockwisePresetAngle += 2 * PI
    }

    return if (clockwise) {
        (clockwisePresetAngle + angle).toFloat()
    } else {
        (clockwisePresetAngle - angle).toFloat()
    }
}

// Uses the sign of the shoelace sum over the closed polygon.
private fun arePointsInClockwiseOrder(points: List<PointF>): Boolean {
    // Example in y-down screen coordinates: (0,0), (10,0), (10,10), (0,10) sums to 200, so the
    // points count as clockwise. Empty or collinear input sums to 0 and also counts as clockwise.
    var area = 0.0f

    if (points.isNotEmpty()) {
        var nextPoint = points[0]

        for (i in 1..points.size) {
            val currentPoint = nextPoint
            val nextIndex = if (i == points.size) 0 else i
            nextPoint = points[nextIndex]
            area += currentPoint.x * nextPoint.y - currentPoint.y * nextPoint.x
        }
    }

    return area >= 0.0f
}

private fun computeArcCenterPoints(points: List<PointF>, arcStep: Float, linesConnected: Boolean): List<PointF> {
    // The extra iteration adds the closing edge from the last point back to the first.
    val pointsIterations = if (linesConnected) points.size + 1 else points.size
    val result = ArrayList<PointF>()

    for (i in 1 until pointsIterations) {
        val prevPoint = points[i - 1]
        val nextPoint = if (i == points.size) points[0] else points[i]

        if (equalTo(prevPoint, nextPoint)) {
            continue
        }

        // Each edge is split into numberOfArcs + 1 equal parts, and both endpoints are emitted.
        // Example: length 30 with step 14.875 gives 2 arcs and points at 0, 10, 20 and 30. Shared
        // vertices therefore appear twice, and computeCloudPolygonPath skips those duplicates.
        val numberOfArcs = (distanceTo(prevPoint, nextPoint) / arcStep).toInt()

        var xPos = prevPoint.x
        var yPos = prevPoint.y

        val deltaX = (nextPoint.x - prevPoint.x) / (numberOfArcs + 1)
        val deltaY = (nextPoint.y - prevPoint.y) / (numberOfArcs + 1)

        for (j in 0..numberOfArcs + 1) {
            result.add(PointF(xPos, yPos))
            xPos += deltaX
            yPos += deltaY
        }
    }

    return result
}

/**
 * Walks pointCount segments, wrapping to index 0, and emits a center every arcStep along the
 * outline. The leftover distance past each segment's end carries into the next segment, so the
 * spacing stays close to arcStep across vertices.
 */
private fun computeEllipticArcCenterPoints(arcStep: Float, points: ArrayList<PointF>, pointCount: Int): List<PointF> {
    val result = ArrayList<PointF>(pointCount)

    var distanceError = 0.0f

    for (i in 1..pointCount) {
        val prevPoint = points[i - 1]
        val nextPoint = points[i % pointCount]

        val roundError = distanceError

        val linearDistance = distanceTo(prevPoint, nextPoint)
        val numberOfArcs = linearDistance / arcStep

        // The per-step displacement is the segment vector divided by (length / arcStep), so each
        // step covers arcStep in distance.
        val deltaX = (nextPoint.x - prevPoint.x) / numberOfArcs
        val deltaY = (nextPoint.y - prevPoint.y) / numberOfArcs
        var xPos = prevPoint.x + roundError * (deltaX / arcStep)
        var yPos = prevPoint.y + roundError * (deltaY / arcStep)

        // Emits points until the position passes nextPoint on either axis.
        while ((deltaX <= 0 && xPos >= nextPoint.x || deltaX >= 0 && xPos <= nextPoint.x) &&
            (deltaY <= 0 && yPos >= nextPoint.y || deltaY >= 0 && yPos <= nextPoint.y)
        ) {
            result.add(PointF(xPos, yPos))
            xPos += deltaX
            yPos += deltaY
        }

        // The x overshoot past nextPoint is converted into distance along the segment; the next
        // segment starts offset by this amount.
        distanceError = (nextPoint.x - xPos).absoluteValue * (arcStep / deltaX.absoluteValue)
    }

    return result
}

/**
 * Includes the closing edge from the last point back to the first.
 */
private fun calculatePolygonPerimeter(points: List<PointF>): Float {
    var perimeter = 0.0f

    if (points.isNotEmpty()) {
        var nextPoint = points[0]

        for (i in 1..points.size) {
            val currentPoint = nextPoint
            val nextIndex = if (i == points.size) 0 else i
            nextPoint = points[nextIndex]
            perimeter += distanceTo(currentPoint, nextPoint)
        }
    }

    return perimeter
}

/**
 * Builds the cloudy border by drawing an arc around each arc center point.
 */
private fun computeCloudPolygonPath(
    arcCenterPoints: List<PointF>,
    baseRadius: Float,
    clockwise: Boolean,
    closePath: Boolean,
    path: Path,
): Path {
    val pointsCount = arcCenterPoints.size

    // With fewer than two centers no arcs can be paired, so the path is returned unchanged.
    if (pointsCount < 2) {
        return path
    }

    // Starting from the last center lets the first arc meet the final arc of a closed outline.
    var previousPoint = arcCenterPoints.last()

    var i = 0
    while (i < pointsCount) {
        val currentPoint = arcCenterPoints[i]

        if (equalTo(currentPoint, previousPoint)) {
            ++i
            continue
        }

        var nextPoint = arcCenterPoints[(i + 1) % pointsCount]

        // Skip following points that coincide with the current one.
        var lastIndex = i
        // Advances lastIndex across a run of coincident following centers. If the run wraps back
        // to i, every center coincides and the path is returned as it stands.
        while (equalTo(currentPoint, nextPoint)) {
            val vertexIndex = lastIndex + 1
            if (i == vertexIndex % pointsCount) {
                return path
            }

            nextPoint = arcCenterPoints[(lastIndex + 2) % pointsCount]

            lastIndex = vertexIndex
        }

        // Open outlines draw no arc at a center equal to the first or last center, but
        // previousPoint still advances to it.
        if (!(!closePath && (equalTo(currentPoint, arcCenterPoints.first()) || equalTo(currentPoint, arcCenterPoints.last())))) {
            var previousCircleIntersectionAngle = rotationForCirclesIntersection(currentPoint, previousPoint, baseRadius, clockwise)
            var nextCircleIntersectionAngle = rotationForCirclesIntersection(currentPoint, nextPoint, baseRadius, !clockwise)

            // Both neighbours are farther than 2r away, so there is no intersection. A straight
            // line is drawn to nextPoint instead, and previousPoint is left unchanged.
            if (isNaN(previousCircleIntersectionAngle) && isNaN(nextCircleIntersectionAngle)) {
                i = lastIndex + 1
                path.lineTo(nextPoint.x, nextPoint.y)
                continue
            } else {
                // In case if one of the angles is NaN calculate it from the other one.
                if (isNaN(previousCircleIntersectionAngle)) {
                    // Adding π points the missing intersection directly opposite the known one.
                    previousCircleIntersectionAngle = nextCircleIntersectionAngle + PI
                }
                if (isNaN(nextCircleIntersectionAngle)) {
                    nextCircleIntersectionAngle = previousCircleIntersectionAngle + PI
                }

                // Together with the non-negative sweep, both directions run from the
                // previous-neighbour intersection to the next-neighbour intersection. The
                // counterclockwise Bézier path traces the sweep backwards, from next + sweep back
                // to next.
                val startAngle = if (clockwise) previousCircleIntersectionAngle else nextCircleIntersectionAngle

                val sweepAngle = calculateSweepAngle(clockwise, previousCircleIntersectionAngle, nextCircleIntersectionAngle) + CLOUD_BORDER_OVERLAP
                addArcToPath(path, currentPoint, baseRadius, startAngle, sweepAngle, clockwise)
            }
        }

        previousPoint = currentPoint

        // Skips past any coincident run found above.
        i = lastIndex + 1
    }

    // Only closed outlines with at least three centers get a closing segment.
    if (closePath && pointsCount >= 3) {
        path.close()
    }

    return path
}

/**
 * Creates a path with a cloudy border for the annotation.
 *
 * @param rect  The rectangle to be drawn.
 * @param arcDiameter  The diameter of the "cloud" arcs.
 */
fun createCloudyBorderPathForRectangle(rect: RectF, arcDiameter: Float, pathPreserve: Path?): Path {
    // The caller's rect is modified: it is shrunk by the arc radius so the arcs bulge back out to
    // roughly the original edges.
    val baseRadius = getArcRadius(arcDiameter)
    rect.inset(baseRadius, baseRadius)

    val rectPoints = ArrayList<PointF>(4)
    rectPoints.add(PointF(rect.left, rect.top))
    rectPoints.add(PointF(rect.right, rect.top))
    rectPoints.add(PointF(rect.right, rect.bottom))
    rectPoints.add(PointF(rect.left, rect.bottom))

    return createCloudyBorderPathForPolygon(rectPoints, arcDiameter, pathPreserve)
}

/**
 * Creates a path with a cloudy border for the annotation.
 *
 * @param points The array of points for the shape (in view coordinates).
 * @param arcDiameter  The diameter of the arcs used to create the cloud effect.
 * @param pathPreserve Optional path to reuse; it is reset before drawing.
 * @param closed Whether the polygon is closed.
 */
fun createCloudyBorderPathForPolygon(points: List<PointF>, arcDiameter: Float, pathPreserve: Path?, closed: Boolean = true): Path {
    // A reused path loses its previous contents.
    val cloudPath = pathPreserve ?: Path()
    cloudPath.reset()

    val baseRadius = getArcRadius(arcDiameter)
    val arcStep = baseRadius * CLOUD_BORDER_EFFECT_STEP_RATIO

    // Fewer than three points never form a closed outline. This removes the closing edge and
    // suppresses the arcs at both ends.
    val closePath = closed && points.size >= 3
    val clockwise = arePointsInClockwiseOrder(points)
    val arcCenterPoints = computeArcCenterPoints(points, arcStep, closePath)

    return computeCloudPolygonPath(arcCenterPoints, baseRadius, clockwise, closePath, cloudPath)
}

/**
 * Creates a path with a cloudy border for the annotation.
 *
 * @param rect  The rectangle to be drawn.
 * @param arcRadius  The radius of the "cloud" arcs.
 */
fun createCloudyBorderPathForEllipse(rect: RectF, arcRadius: Float, pathPreserve: Path?): Path {
    val cloudPath = pathPreserve ?: Path()
    cloudPath.reset()

    val baseRadius = getArcRadius(arcRadius)
    // The caller's rect is shrunk in place by the arc radius.
    rect.inset(baseRadius, baseRadius)

    val rx = rect.width() / 2.0f
    val ry = rect.height() / 2.0f

    // A flat ellipse yields an empty path.
    if (rx == 0.0f || ry == 0.0f) {
        return cloudPath
    }

    // Caps the arc radius at the smaller semi-axis, so small ellipses get smaller arcs.
    val radius = min(baseRadius, min(rx, ry))
    // 361 samples from angle 0 to 2π, so the last sample returns to the first, within float error.
    val resolution = 360
    val ellipsePoints = ArrayList<PointF>(resolution + 1)
    val angleStep = 2.0f * PI / resolution

    val cx = rect.left + rx
    val cy = rect.top + ry

    var angle = 0f
    for (i in 0..resolution) {
        val x = cx + rx * cos(angle.toDouble()).toFloat()
        val y = cy + ry * sin(angle.toDouble()).toFloat()

        ellipsePoints.add(PointF(x, y))
        angle += angleStep
    }

    val ellipsePerimeter = calculatePolygonPerimeter(ellipsePoints)

    val circleArcStep = radius * CLOUD_BORDER_EFFECT_STEP_RATIO
    val numberOfArcs = (ellipsePerimeter / circleArcStep).toInt().toFloat()
    // Spreads the perimeter remainder over the arcs so they fit evenly around the closed ellipse.
    // Example: perimeter 100 with step 14.875 gives 6 arcs and a remainder of 10.75, so each step
    // grows by about 1.79.
    val arcStartError = if (numberOfArcs > 0.0f) ellipsePerimeter % circleArcStep / numberOfArcs else 0.0f

    val arcCenterPoints = computeEllipticArcCenterPoints(circleArcStep + arcStartError, ellipsePoints, resolution)

    // Ellipse outlines are always drawn clockwise and closed.
    return computeCloudPolygonPath(arcCenterPoints, radius, true, true, cloudPath)
}

/**
 * Get the size of an arc in a cloudy border path based off the border width.
 * @param width  The width of the border.
 * @return Radius of the cloudy border half-circles.
 */
fun getArcRadius(width: Float): Float {
    // Example: width 1 gives radius 4.25.
    return CLOUD_BORDER_EFFECT_BASE_RADIUS * width
}
