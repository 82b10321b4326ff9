@file:JvmName("EraserHelper")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

/**
 * Erases parts of the given [lines] that its points are contained within the circle(s) defined by the [erasedPoints] and the provided [eraserRadius].
 *
 * @param lines The lines to erase from.
 * @param strokeWidth The width of the strokes in the [lines].
 * @param eraserRadius The radius of the eraser defining how big of a region will be erased.
 * @param erasedPoints The points (circle centers) to use while erasing the region.
 *
 * @return The resulting lines.
 */
internal fun eraseLines(lines: List<List<PointF>>, strokeWidth: Float, eraserRadius: Float, vararg erasedPoints: PointF): List<List<PointF>> {
    // Distances are compared squared to avoid a square root. With strokeWidth 4 and eraserRadius 3
    // the threshold is (2 + 3)^2 = 25.
    val minDistance = (strokeWidth / 2f + eraserRadius).pow(2f)
    val newLines: MutableList<List<PointF>> = ArrayList(lines.size)
    val erasedPointIndexes = ArrayList<Int>()
    for (line in lines) {
        erasedPointIndexes.clear()
        var prevIndex = 0

        for ((index, point) in line.withIndex()) {
            for (erasedPoint in erasedPoints) {
                val dist = MathUtils.getDistanceBetweenPointsSqr(point.x, point.y, erasedPoint.x, erasedPoint.y)
                // The comparison is strict, so a point exactly at the threshold distance is kept.
                if (dist < minDistance) {
                    erasedPointIndexes.add(index)
                    // Stopping at the first hit records each index once, which keeps
                    // erasedPointIndexes ascending and free of duplicates.
                    break
                }
            }
        }

        if (erasedPointIndexes.isNotEmpty()) {
            for (index in erasedPointIndexes) {
                // Add the newly created line excluding the erased point.
                if (index - prevIndex > 0) {
                    newLines.add(line.subList(prevIndex, index))
                }
                prevIndex = index + 1
            }

            // This keeps the tail after the last erased point. An empty line or no erasedPoints
            // falls through to adding the line unchanged.
            if (prevIndex < line.size) {
                newLines.add(line.subList(prevIndex, line.size))
            }
        } else {
            // Nothing removed, add the whole line.
            newLines.add(line)
        }
    }
    return newLines
}
