/*
 * Draws a two-point PolylineShape onto a canvas that records calls, then checks the line, its end
 * glyphs and any measurement label. draw sets up the shape in order: page scale and matrix,
 * points, then measurement properties. It then calls draw with two fresh paints. RecordingCanvas
 * keeps each path with its paint style and each text with its position mapped through the canvas
 * matrix. The tests compare the line's horizontal extent and glyph styles for closed and open
 * arrows, and a distance label's text and position.
 */
package com.pspdfkit.internal.annotations.shapes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A polyline shape from (0, 50) to (144, 50), 2 pt wide, drawn at zoom 1 with an identity page matrix. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PolylineShapeTest {

    /**
     * Each path is copied when drawn, so later changes to the Path passed in do not alter what was
     * recorded; both lists stay in draw order.
     */
    private class RecordingCanvas : Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
        val paths = mutableListOf<kotlin.Pair<Path, Paint.Style>>()
        val texts = mutableListOf<kotlin.Pair<String, List<Float>>>()

        override fun drawPath(path: Path, paint: Paint) {
            paths.add(Path(path) to paint.style)
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            // Mapping through the current canvas matrix reports the label in bitmap coordinates
            // even after a translate or rotate. Rounding to a tenth absorbs float error.
            texts.add(text to floatArrayOf(x, y).also { @Suppress("DEPRECATION") matrix.mapPoints(it) }.map { Math.round(it * 10) / 10f })
        }
    }

    /**
     * Both line ends get the same type, so each test sees the same glyph at start and end.
     */
    private fun draw(ends: LineEndType, measurement: MeasurementProperties? = null) = RecordingCanvas().also { canvas ->
        PolylineShape(Color.RED, Color.BLUE, 2f, 1f, BorderStylePreset.SOLID, Pair.create(ends, ends)).apply {
            setCurrentPageScaleAndMatrix(1f, Matrix())
            setPoints(listOf(PointF(0f, 50f), PointF(144f, 50f)))
            // The setter, not the field that this package also sees.
            setMeasurementProperties(measurement)
        }.draw(canvas, Paint(), Paint())
    }

    /** Left and right of the line (which the shape tilts by 0.01). */
    private fun lineEnds(canvas: RecordingCanvas) = RectF().also { canvas.paths.first().first.computeBounds(it, true) }.let { listOf(it.left, it.right) }

    @Test
    fun distanceMeasurementDrawsTheLineAndItsLengthBesideIt() {
        // Scale of 1 in to 1 ft, one decimal place, distance mode; butt ends leave the full length
        // drawn.
        val canvas = draw(LineEndType.BUTT, MeasurementProperties(Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.FT), MeasurementPrecision.ONE_DP, MeasurementMode.DISTANCE))
        assertEquals(listOf(0f, 144f), lineEnds(canvas))
        // 144 pt are 2 in, which the scale makes 2 ft; the label sits 14 pt plus the line width above the middle.
        assertEquals(listOf("2\u2009ft" to listOf(72f, 34f)), canvas.texts)
    }

    @Test
    fun closedLineEndsShortenTheLineAlikeAtBothEndsAndPointOutwardWhileOpenOnesKeepIt() {
        val closed = draw(LineEndType.CLOSED_ARROW)
        // Glyph length 2 * 1.75 + 12 = 15.5 at each end; each glyph is filled, then stroked.
        assertEquals(listOf(15.5f, 128.5f), lineEnds(closed))
        // The first path is the line; each end then adds a fill and a stroke of its glyph, start
        // before end.
        assertEquals(listOf(Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.STROKE), closed.paths.map { it.second })
        // Clipping each stroked glyph outline to the canvas bounds turns it into a Region whose
        // pixels can be tested.
        val (start, end) = listOf(closed.paths[2], closed.paths[4]).map { Region().apply { setPath(it.first, Region(0, 0, 200, 100)) } }
        // The line lies at y = 50, so y = 54 is inside a glyph only where it flares. That holds at
        // x = 13 and 131 near the bases but not at x = 3 and 141 near the tips, so the heads point
        // outward.
        assertEquals(listOf(true, false, true, false), listOf(start.contains(13, 54), start.contains(3, 54), end.contains(131, 54), end.contains(141, 54)))

        val open = draw(LineEndType.OPEN_ARROW)
        // Open arrows are stroked only and leave the line its full 0 to 144 extent.
        assertEquals(listOf(0f, 144f), lineEnds(open))
        assertEquals(listOf(Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE), open.paths.map { it.second })
    }
}
