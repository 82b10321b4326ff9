/*
 * Records touch input as a list of Line objects and draws each one as a round-capped stroke. Each
 * ACTION_DOWN starts a new line, and each move or up appends the batched historical samples
 * followed by the current one. getCurrentlyDrawnSignature turns the recorded points into an ink
 * signature. createCurrentlyDrawnSignatureUiData flattens the pressures and times, and adds the
 * touch radius and tool type of the latest down. The SignatureCanvasView listener is told when a
 * line starts, when it grows and when the canvas is cleared.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import androidx.annotation.ColorInt
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature

/** A canvas on which a signature is drawn with a finger, a stylus or a mouse, line by line. */
internal class DrawElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {

    /** One line of the drawing: its points with the pressure and time of each. */
    class Line {
        /**
         * The three lists stay parallel because add() appends one entry to each, so index i in
         * every list describes the same sample.
         */
        val points = ArrayList<PointF>()
        val pressures = ArrayList<Float>()
        val timePoints = ArrayList<Long>()
        val pointCount: Int get() = points.size

        fun add(x: Float, y: Float, pressure: Float, time: Long) {
            points.add(PointF(x, y))
            pressures.add(pressure)
            timePoints.add(time)
        }
    }

    private val lines = ArrayList<Line>()
    /**
     * The stroke width in pixels; it is also handed to the ink signature, so the saved lines match
     * the drawn width.
     */
    private val lineWidth = ViewUtils.dpToPx(context, LINE_WIDTH_DP)
    /**
     * Set on every ACTION_DOWN, so each new line overwrites the value from earlier lines; null
     * until the first touch.
     */
    private var touchRadius: Float? = null
    private var inputMethod: BiometricSignatureData.InputMethod? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = lineWidth
        color = Color.BLACK
    }
    private val path = Path()

    /** The lines drawn so far, or null when nothing is drawn. */
    val currentLines: List<Line>?
        get() = lines.takeIf { it.isNotEmpty() }

    /**
     * All lines share one paint, so this recolours every line already drawn as well as the later
     * ones.
     */
    fun setInkColor(@ColorInt inkColor: Int) {
        paint.color = inkColor
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only pointer 0's tool type is read; any other value counts as a finger.
                inputMethod = when (event.getToolType(0)) {
                    MotionEvent.TOOL_TYPE_STYLUS -> BiometricSignatureData.InputMethod.STYLUS
                    MotionEvent.TOOL_TYPE_MOUSE -> BiometricSignatureData.InputMethod.MOUSE
                    else -> BiometricSignatureData.InputMethod.FINGER
                }
                // touchMajor is a diameter, so half of it gives the radius.
                touchRadius = event.touchMajor / 2
                lines.add(Line().apply { add(event.x, event.y, event.pressure, event.eventTime) })
                canvasListener?.onDrawingStart()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // A move or up with no line started by a down is left unconsumed.
                val line = lines.lastOrNull() ?: return false
                // A move event batches several samples. Adding the history before the current
                // sample keeps them in time order, so a historySize of 3 adds 4 points and fast
                // strokes keep their shape.
                for (i in 0 until event.historySize) {
                    line.add(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalEventTime(i))
                }
                line.add(event.x, event.y, event.pressure, event.eventTime)
                canvasListener?.onDrawingUpdated()
            }
            else -> return false
        }
        // Only handled events trigger a redraw.
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (line in lines) {
            // One Path is reused for every line and reset each time, so each line is drawn as a
            // separate stroke.
            path.reset()
            line.points.forEachIndexed { index, point -> if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y) }
            canvas.drawPath(path, paint)
        }
    }

    override fun getCurrentlyDrawnSignature(signerIdentifier: String?): Signature? {
        // With nothing drawn the result is null, so callers can tell that no signature exists.
        if (lines.isEmpty()) return null
        // The current paint colour applies to all lines, and each line is passed only as its
        // points.
        return Signature.createInkSignature(paint.color, lineWidth, lines.map { it.points }, signerIdentifier)
    }

    /** How the lines drawn so far were drawn: pressure and time of all their points, touch radius and input method. */
    fun createCurrentlyDrawnSignatureUiData(): BiometricSignatureData = BiometricSignatureData.Builder()
        .setPressurePoints(lines.flatMap { it.pressures })
        .setTimePoints(lines.flatMap { it.timePoints })
        .setTouchRadius(touchRadius)
        .setInputMethod(inputMethod)
        .build()

    override fun clearCanvas() {
        // Only the lines are dropped; the touch radius and input method from the last down are
        // kept.
        lines.clear()
        invalidate()
        canvasListener?.onSignatureCanvasCleared()
    }

    companion object {
        private const val LINE_WIDTH_DP = 4f
    }
}
