/*
 * Wraps an OptionPickerRow that lists the presets, draws each through drawPreset and passes each
 * pick to the listener together with this view. The current preset is read back from the row, so
 * this view keeps no selection of its own.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Picks a border look from [borderStylePresets], each drawn as a line: solid, dashed, cloudy or none. */
class BorderStylePickerInspectorView(
    context: Context,
    label: String,
    borderStylePresets: List<BorderStylePreset>,
    defaultPreset: BorderStylePreset,
    private val listener: BorderStylePickerListener?,
) : FrameLayout(context), PropertyInspectorView {

    /** Told of each border look the user picks. */
    fun interface BorderStylePickerListener {
        fun onBorderStylePicked(view: BorderStylePickerInspectorView, preset: BorderStylePreset)
    }

    /**
     * In this initializer, this is the picker view rather than the row, so the listener receives
     * the outer view.
     */
    private val row = OptionPickerRow(context, label, borderStylePresets, defaultPreset, ::drawPreset) {
        listener?.onBorderStylePicked(this, it)
    }

    /** The border look picked last, or the default one. */
    val borderStylePreset: BorderStylePreset
        get() = row.selected

    init {
        addView(row)
    }

    override fun getView(): View = this

    private companion object {
        fun drawPreset(canvas: Canvas, preset: BorderStylePreset, box: RectF, paint: Paint) {
            // NONE draws nothing, leaving its option blank.
            if (preset.borderStyle == BorderStyle.NONE) return
            paint.style = Paint.Style.STROKE
            val y = box.centerY()
            if (preset.borderEffect == BorderEffect.CLOUDY) {
                // Half circles side by side, bulging upwards, as a cloudy border's edge.
                val radius = box.height() / 4f
                var x = box.left
                // Only whole half circles that fit are drawn, so the edge may stop short of the
                // right side; e.g. a box 100 wide and 20 high gives radius 5 and ten arcs.
                while (x + 2 * radius <= box.right) {
                    canvas.drawArc(x, y - radius, x + 2 * radius, y + radius, 180f, 180f, false, paint)
                    x += 2 * radius
                }
                return
            }
            // Dash lengths are in line widths, as in the annotation's dash array.
            val dashes = preset.dashArray
            // A dashed style with a null or empty dash array falls back to a solid line.
            paint.pathEffect = if (preset.borderStyle == BorderStyle.DASHED && dashes != null && dashes.isNotEmpty()) {
                // Scales the dashes by the stroke width and doubles an odd-length list, because
                // DashPathEffect needs on/off pairs; e.g. [1, 3] at width 2 gives 2 on, 6 off.
                DashPathEffect(dashes.map { it * paint.strokeWidth }.let { if (it.size % 2 == 0) it else it + it }.toFloatArray(), 0f)
            } else {
                null
            }
            canvas.drawLine(box.left, y, box.right, y, paint)
            // Clears the effect so the shared paint doesn't dash whatever is drawn next.
            paint.pathEffect = null
        }
    }
}
