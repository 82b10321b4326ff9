/*
 * Checks path builders by reading their segments and flattened outlines. closedAndArcs walks the
 * PathIterator, counting move and line verbs as arc starts and checking whether the last segment
 * closes the path. outline samples the path with approximate at 0.05 tolerance, and bounds rounds
 * that outline's extremes to a tenth. Cloudy borders for rectangles, polygons and ellipses,
 * rounded rects with oversized radii, and eraseLines are checked against these helpers or against
 * Regions built from the paths.
 */
package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PathIterator
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import com.pspdfkit.internal.annotations.shapes.helpers.createRoundedRectPath
import com.pspdfkit.internal.annotations.shapes.helpers.eraseLines
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Outlines of cloudy borders and rounded rects, and the eraser. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapePathsTest {

    /** Whether the path is closed, and its arcs: each starts with a move or a line to its first point. */
    private fun closedAndArcs(path: Path) = path.pathIterator.asSequence().toList().let { segments ->
        (segments.last().verb == PathIterator.VERB_CLOSE) to segments.count { it.verb == PathIterator.VERB_MOVE || it.verb == PathIterator.VERB_LINE }
    }

    /**
     * approximate returns triples of fraction, x and y, so indices 3n + 1 and 3n + 2 form each
     * point.
     */
    private fun outline(path: Path) = path.approximate(0.05f).let { a -> (0 until a.size / 3).map { PointF(a[3 * it + 1], a[3 * it + 2]) } }

    /** Left, top, right, bottom of the outline, to a tenth. */
    private fun bounds(path: Path) = outline(path).let { o -> listOf(o.minOf { it.x }, o.minOf { it.y }, o.maxOf { it.x }, o.maxOf { it.y }).map { Math.round(it * 10) / 10f } }

    @Test
    fun cloudyRectangleIsAClosedRingOfArcsWithinTheRect() {
        val path = createCloudyBorderPathForRectangle(RectF(0f, 0f, 100f, 60f), 2f, null)
        // The rectangle's cloud stays inside it while touching all four sides.
        assertEquals(listOf(0f, 0f, 100f, 60f), bounds(path))
        // Arc radius 4.25 * 2 = 8.5; centres at most 1.75 radii apart on the rect inset by it (83 x 43).
        assertEquals(true to 18, closedAndArcs(path))
    }

    @Test
    fun cloudyPolygonBulgesOutwardWhicheverWayItsPointsRun() {
        val clockwise = listOf(PointF(0f, 0f), PointF(100f, 0f), PointF(100f, 60f), PointF(0f, 60f))
        for (points in listOf(clockwise, clockwise.reversed())) {
            // Whichever way the points wind, the arcs stand out by the 8.5 radius on every side.
            val path = createCloudyBorderPathForPolygon(points, 2f, null)
            assertEquals(listOf(-8.5f, -8.5f, 108.5f, 68.5f), bounds(path))
            assertEquals(true to 24, closedAndArcs(path))
            // No outline point lies strictly inside the rectangle, allowing 0.5 for the
            // approximation, so the arcs bulge outward, never inward.
            assertTrue(outline(path).none { it.x > 0.5f && it.x < 99.5f && it.y > 0.5f && it.y < 59.5f })
        }
        // Open, the closing side gets no arcs.
        assertEquals(false to 18, closedAndArcs(createCloudyBorderPathForPolygon(clockwise, 2f, null, false)))
    }

    @Test
    fun cloudyEllipseStaysWithinItsRect() {
        val path = createCloudyBorderPathForEllipse(RectF(0f, 0f, 100f, 100f), 2f, null)
        // Rounded to whole points, the left edge reads 1: the arcs stop just short of the rect's
        // left side.
        assertEquals(listOf(1f, 0f, 100f, 100f), bounds(path).map { Math.round(it).toFloat() })
        // The inset circle's perimeter 2π * 41.5 over the arc step 14.875.
        assertEquals(true to 17, closedAndArcs(path))
    }

    @Test
    fun roundedRectKeepsItsRectAndClampsRadiiToHalfItsSize() {
        val rect = RectF(0f, 0f, 40f, 20f)
        // Clipping to a box larger than the rect makes contains test membership of the shape
        // alone.
        fun region(r: Float) = Region().apply { setPath(createRoundedRectPath(rect, r, r, null), Region(-10, -10, 60, 60)) }
        assertEquals(listOf(0f, 0f, 40f, 20f), bounds(createRoundedRectPath(rect, 5f, 5f, null)))
        // With radius 0 the corner pixel (0, 0) is filled; with 5 it is cut away.
        assertEquals(listOf(true, false), listOf(region(0f).contains(0, 0), region(5f).contains(0, 0)))
        // Radii of 100 become 20 and 10: an ellipse through the middles of the sides.
        assertEquals(listOf(true, true, false), listOf(region(100f).contains(20, 1), region(100f).contains(1, 10), region(100f).contains(4, 2)))
    }

    @Test
    fun eraserSplitsALineWherePointsLieWithinTheEraserAndTheStroke() {
        // Eleven points one apart along the x-axis, from 0 to 10.
        val line = (0..10).map { PointF(it.toFloat(), 0f) }
        // Stroke width 1 and radius 0.5: points closer than 1 go; those exactly 1 away stay.
        assertEquals(listOf(line.subList(0, 5), line.subList(6, 11)), eraseLines(listOf(line), 1f, 0.5f, PointF(5f, 0f)))
        // Eraser points at both ends remove only the two end points, leaving one line of points 1
        // to 9.
        assertEquals(listOf(line.subList(1, 10)), eraseLines(listOf(line), 1f, 0.5f, PointF(0f, 0f), PointF(10f, 0f)))
    }
}
