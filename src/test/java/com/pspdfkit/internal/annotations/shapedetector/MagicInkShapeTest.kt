/*
 * Builds ink annotations from synthetic strokes, runs them through ShapeDetector and, when the
 * match is confident, through transformInkAnnotation, then checks what comes out. The helpers form
 * one pipeline. stroke and ellipse generate points, and ink wraps them as lines on page 2. detect
 * flattens all strokes into one list, and replace applies the 75 threshold before transforming.
 * The tests cover rectangles, plain and arrowed lines, ellipses including overdrawn ones, and
 * drawings that must stay ink.
 */
package com.pspdfkit.internal.annotations.shapedetector

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType.NONE
import com.pspdfkit.annotations.LineEndType.OPEN_ARROW
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.cos
import kotlin.math.sin

/** Ink drawn by hand, recognised by the shape detector and replaced as the magic ink tool does. */
@RunWith(RobolectricTestRunner::class)
class MagicInkShapeTest {

    /**
     * Page index 2 is checked after replacement, so the shape must keep the ink's page.
     */
    private fun ink(vararg strokes: List<PointF>) = InkAnnotation(2).apply { lines = strokes.toList() }

    /** All strokes' points one after another, as the magic ink tool hands them over. */
    private fun detect(ink: InkAnnotation) = ShapeDetector(RuntimeEnvironment.getApplication()).detectShape(ink.lines.flatten())

    /**
     * Below 75 the result is null, and the casts in the tests then throw instead of accepting a
     * weak match.
     */
    private fun replace(ink: InkAnnotation) = detect(ink).takeIf { it.matchConfidence >= 75f }?.let { transformInkAnnotation(ink, it.templateIdentifier) }

    /** Points every 5 pt through the corners, wobbling by up to 1 pt as a hand does. */
    private fun stroke(vararg c: PointF): List<PointF> = c.toList().zipWithNext().flatMap { (a, b) ->
        val n = (Math.hypot((b.x - a.x).toDouble(), (b.y - a.y).toDouble()) / 5).toInt().coerceAtLeast(1)
        (0 until n).map { PointF(a.x + (b.x - a.x) * it / n, a.y + (b.y - a.y) * it / n + sin(it.toFloat())) }
    } + c.last()

    /**
     * Samples every π/36 rad around centre (200, 300). With turns 1 the indices run 0..72, so the
     * last point repeats the first. With 1.2 they run 0..86, overrunning the start by 14 samples.
     * With 0.5 they run 0..36, a half ellipse.
     */
    private fun ellipse(rx: Float, ry: Float, turns: Float = 1f) = (0..(72 * turns).toInt()).map { PointF(200 + rx * cos(it * Math.PI / 36).toFloat(), 300 + ry * sin(it * Math.PI / 36).toFloat()) }

    /** A line annotation's start and end points and line ends. */
    private fun line(annotation: ShapeAnnotation?) = (annotation as LineAnnotation).let { listOf(it.points.first, it.points.second, it.lineEnds.first, it.lineEnds.second) }

    @Test
    fun inkDrawnAsARectangleBecomesASquareAnnotationWithTheInksBox() {
        // The corners close the loop at (100, 100). The 200 pt sides become 40 points and the 120
        // pt sides 24, each moved in y by sin of its index.
        val ink = ink(stroke(PointF(100f, 100f), PointF(300f, 100f), PointF(300f, 220f), PointF(100f, 220f), PointF(100f, 100f)))
        val square = replace(ink) as SquareAnnotation
        // Comparing pairs checks page and box in one assertion; the square takes the ink's
        // bounding box unchanged, wobble included.
        assertEquals(2 to ink.boundingBox, square.pageIndex to square.boundingBox)
    }

    @Test
    fun linesAndArrowsKeepTheShaftStrokeAndPutTheArrowWhereItsHeadWasDrawn() {
        // The stroke is 250 pt long, giving 50 points. The line keeps exact endpoints because the
        // first point has sin(0) = 0 and stroke appends the last corner.
        assertEquals(listOf(PointF(0f, 0f), PointF(200f, 150f), NONE, NONE), line(replace(ink(stroke(PointF(0f, 0f), PointF(200f, 150f))))))
        val shaft = stroke(PointF(100f, 100f), PointF(300f, 100f))
        // The head is a separate short stroke whose tip meets the shaft's end at (300, 100), so
        // the open arrow goes on the second line end.
        val endArrow = ink(shaft, listOf(PointF(280f, 115f), PointF(300f, 100f), PointF(280f, 85f)))
        assertEquals(listOf(PointF(100f, 100f), PointF(300f, 100f), NONE, OPEN_ARROW), line(replace(endArrow)))
        // Drawn head first, the arrow lands on the first line end while the points still run from
        // the shaft's start.
        val startArrow = ink(listOf(PointF(120f, 115f), PointF(100f, 100f), PointF(120f, 85f)), shaft)
        assertEquals(listOf(PointF(100f, 100f), PointF(300f, 100f), OPEN_ARROW, NONE), line(replace(startArrow)))
    }

    @Test
    fun roundOutlinesBecomeCirclesEvenWhenDrawnPastTheirStart() {
        val ellipse = ink(ellipse(80f, 50f))
        assertEquals(ellipse.boundingBox, (replace(ellipse) as CircleAnnotation).boundingBox)
        // Only the template is checked: a circle drawn 1.2 turns must still be recognised.
        assertEquals(ShapeTemplateIdentifier.CIRCLE, detect(ink(ellipse(60f, 60f, turns = 1.2f))).templateIdentifier)
    }

    @Test
    fun otherDrawingsStayInk() {
        val triangle = stroke(PointF(0f, 0f), PointF(200f, 0f), PointF(100f, 170f), PointF(0f, 0f))
        val zigzag = stroke(PointF(0f, 0f), PointF(50f, 100f), PointF(100f, 0f), PointF(150f, 100f))
        val diamond = stroke(PointF(100f, 0f), PointF(200f, 100f), PointF(100f, 200f), PointF(0f, 100f), PointF(100f, 0f))
        // The half ellipse is an open arc, so it too matches no template.
        for (drawing in listOf(triangle, zigzag, diamond, ellipse(100f, 100f, turns = 0.5f))) {
            assertEquals(ShapeTemplateIdentifier.NO_TEMPLATE, detect(ink(drawing)).templateIdentifier)
        }
        // A rectangle drawn in two strokes stays ink.
        assertNull(transformInkAnnotation(ink(stroke(PointF(0f, 0f), PointF(100f, 0f)), stroke(PointF(100f, 0f), PointF(100f, 80f))), ShapeTemplateIdentifier.RECTANGLE))
    }
}
