/*
 * Builds a picker row whose options are drawn rather than named. The init block adds the label,
 * then puts one OptionView per option, in list order, into a horizontally scrolling strip. Strip
 * children and options share indexes, and showSelected relies on this to find the picked view. A
 * tap on an OptionView stores its option as selected, repaints the highlights through showSelected
 * and then calls onPicked. The drawing itself is left to the drawOption lambda, which each view
 * calls with its own paint and box.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * A label above a scrolling strip of [options], each drawn by [drawOption] into its box; a tap
 * picks an option, which is then shown on a tinted background.
 */
internal class OptionPickerRow<T>(
    context: Context,
    label: String,
    private val options: List<T>,
    selected: T,
    private val drawOption: (canvas: Canvas, option: T, box: RectF, paint: Paint) -> Unit,
    private val onPicked: (T) -> Unit,
) : LinearLayout(context) {

    /**
     * Holds exactly one child per option, in the order of options, so child i shows options[i].
     */
    private val strip = LinearLayout(context)

    /** The option picked last, or the one given first. */
    var selected: T = selected
        private set

    init {
        orientation = VERTICAL
        addView(InspectorRows.labelledRow(context, label))
        val padding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_padding)
        strip.setPadding(padding, 0, padding, 0)
        val width = ViewUtils.dpToPx(context, OPTION_WIDTH_DP)
        val height = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_item_height)
        options.forEach { option ->
            strip.addView(OptionView(context, option), LayoutParams(width, height))
        }
        addView(HorizontalScrollView(context).apply { addView(strip) })
        // Highlights the starting selection without calling onPicked, which runs only on taps.
        showSelected()
    }

    private fun showSelected() {
        for (i in 0 until strip.childCount) {
            val view = strip.getChildAt(i)
            // Matches by equals, so duplicate options are highlighted together. A selected value
            // that is not in the list leaves every view unhighlighted.
            view.isSelected = options[i] == selected
            // A colour of 0 clears the background of views that are no longer picked.
            view.setBackgroundColor(if (view.isSelected) ContextCompat.getColor(context, R.color.pspdf__color_gray_light) else 0)
        }
    }

    private inner class OptionView(context: Context, private val option: T) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
            strokeWidth = ViewUtils.dpToPx(context, 2f)
        }
        private val box = RectF()

        init {
            setOnClickListener {
                selected = option
                showSelected()
                onPicked(option)
            }
        }

        override fun onDraw(canvas: Canvas) {
            val inset = ViewUtils.dpToPx(context, 8f)
            box.set(inset, inset, width - inset, height - inset)
            drawOption(canvas, option, box, paint)
        }
    }

    private companion object {
        const val OPTION_WIDTH_DP = 56
    }
}
