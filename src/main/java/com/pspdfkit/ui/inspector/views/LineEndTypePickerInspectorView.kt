/*
 * Hosts an OptionPickerRow of line end types, draws each option through drawLineEnd and reports
 * picks to the listener with this view. The current type is read back from the row. Each option is
 * a horizontal line running from the far edge of the box to the glyph, which sits at the chosen
 * edge.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.annotations.shapes.createLineEndPath
import com.pspdfkit.internal.annotations.shapes.isLineEndFilled
import com.pspdfkit.internal.annotations.shapes.lineEndNeedsFullLine
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks the glyph at one end of a line from [lineEnds], each drawn on a short line: at its start
 * (left) for [isStartLineEnd], else at its end (right).
 */
class LineEndTypePickerInspectorView(
    context: Context,
    label: String,
    lineEnds: List<LineEndType>,
    defaultLineEnd: LineEndType,
    private val isStartLineEnd: Boolean,
    private val listener: LineEndTypePickerListener?,
) : FrameLayout(context), PropertyInspectorView {

    /** Told of each line end the user picks. */
    fun interface LineEndTypePickerListener {
        fun onLineEndTypePicked(view: LineEndTypePickerInspectorView, lineEndType: LineEndType)
    }

    private val row = OptionPickerRow(context, label, lineEnds, defaultLineEnd, ::drawLineEnd) {
        listener?.onLineEndTypePicked(this, it)
    }

    /** The line end picked last, or the default one. */
    val lineEndType: LineEndType
        get() = row.selected

    init {
        addView(row)
    }

    private fun drawLineEnd(canvas: Canvas, type: LineEndType, box: RectF, paint: Paint) {
        // The glyph is as long as the box is high.
        val length = box.height()
        // The glyph's path has its tip at the origin and lies along -x; at the start it is turned
        // round to point left.
        val tipX = if (isStartLineEnd) box.left else box.right
        // Types that need the full line run it all the way to the tip; for the others it stops
        // where the glyph begins, e.g. a box from x 0 to 100 and 20 high, at the end, gives a line
        // from 0 to 80.
        val lineEndX = if (lineEndNeedsFullLine(type)) tipX else if (isStartLineEnd) tipX + length else tipX - length
        paint.style = Paint.Style.STROKE
        canvas.drawLine(if (isStartLineEnd) lineEndX else box.left, box.centerY(), if (isStartLineEnd) box.right else lineEndX, box.centerY(), paint)
        // Saves the canvas so restore undoes the translation and rotation before the next option
        // is drawn.
        canvas.save()
        canvas.translate(tipX, box.centerY())
        if (isStartLineEnd) canvas.rotate(180f)
        val path = createLineEndPath(type, paint.strokeWidth, length)
        // Filled glyphs switch to fill-and-stroke; the next call sets the style back to stroke
        // before drawing its line.
        if (isLineEndFilled(type)) paint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    override fun getView(): View = this
}
