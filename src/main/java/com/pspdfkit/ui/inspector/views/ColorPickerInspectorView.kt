/*
 * Pairs a header that shows the current colour in a swatch with a detail view added below it and
 * hidden at first. Tapping the header shows or hides the detail view. Each colour picked there
 * updates color and the swatch, then goes to the listener with this row, not the detail view, as
 * the view.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled row showing the colour picked; a tap on it shows or hides [detailView] below it, where
 * the colour is picked from [colors] (the palette the detail view was made with).
 */
class ColorPickerInspectorView(
    context: Context,
    label: String,
    @Suppress("UNUSED_PARAMETER") colors: List<Int>,
    @ColorInt defaultColor: Int,
    private val detailView: ColorPickerDetailView,
    private val listener: ColorPickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each colour the user picks. */
    fun interface ColorPickerListener {
        fun onColorPicked(view: PropertyInspectorView, @ColorInt color: Int)
    }

    /** The view in which a colour is picked. */
    interface ColorPickerDetailView : PropertyInspectorView {
        fun setOnColorPickedListener(listener: ColorPickerListener?)
    }

    private val swatch = View(context)

    /** The colour picked last, or the default colour. */
    @ColorInt
    var color: Int = defaultColor
        private set

    init {
        orientation = VERTICAL
        val header = InspectorRows.labelledRow(context, label)
        val size = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_color_swatch_size)
        header.addView(swatch, LayoutParams(size, size))
        header.setOnClickListener {
            // Switches only between VISIBLE and GONE; a detail view that was INVISIBLE becomes
            // VISIBLE.
            detailView.view.visibility = if (detailView.view.visibility == VISIBLE) GONE else VISIBLE
        }
        addView(header)
        detailView.view.visibility = GONE
        addView(detailView.view)
        showColor()
        // With ColorPickerInspectorDetailView this replaces any earlier listener, so one detail
        // view reports to only one row at a time.
        detailView.setOnColorPickedListener { _, picked ->
            color = picked
            showColor()
            listener?.onColorPicked(this, picked)
        }
    }

    private fun showColor() {
        // The header swatch is always drawn without the picked ring.
        swatch.background = ColorSwatches.circle(context, color, false)
    }

    override fun getView(): View = this
}
