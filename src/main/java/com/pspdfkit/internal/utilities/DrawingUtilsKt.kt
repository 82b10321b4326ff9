@file:JvmName("DrawingUtilsKt")

package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

/**
 * Rotates each of [pointsToRotate] around [centrePoint] by [degrees] degrees.
 *
 * Coordinate system origin starts from the top-left of the screen.
 *
 * @return list of the rotated points.
 */
internal fun rotatePoints(
    pointsToRotate: List<PointF>,
    centrePoint: PointF,
    degrees: Float,
): List<PointF> {
    // An empty input list is returned as is, not copied.
    if (pointsToRotate.isEmpty()) {
        return pointsToRotate
    }

    // postRotate around the centre applies translate, rotate and translate back in one matrix, so
    // all points share one transform.
    val rotationMatrix = Matrix()
    rotationMatrix.postRotate(degrees, centrePoint.x, centrePoint.y)

    // One buffer is reused per point; each result is a new PointF, so the input points are never
    // changed.
    val pointArray = FloatArray(2)
    return pointsToRotate.toMutableList().apply {
        indices.forEach { index ->
            pointArray[0] = get(index).x
            pointArray[1] = get(index).y
            rotationMatrix.mapPoints(pointArray)
            set(index, PointF(pointArray[0], pointArray[1]))
        }
    }
}
