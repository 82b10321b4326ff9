/*
 * Rebuilds a grid of fixed-size swatch views, six to a row, each time setColors is called. It
 * keeps the colour list in step with the child views so that setPicked can redraw each swatch's
 * ring by index. Clicking a swatch only passes its colour to the callback; marking it as picked is
 * left to the caller.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils

/** Round colour swatches laid out in a grid, one of which may be marked as picked. */
internal class ColorSwatches(context: Context, private val onPicked: (Int) -> Unit) : GridLayout(context) {

    /**
     * Kept in the same order and length as the child views, which setPicked relies on.
     */
    private var colors: List<Int> = emptyList()

    init {
        columnCount = COLUMNS
    }

    fun setColors(colors: List<Int>, @ColorInt picked: Int?) {
        this.colors = colors
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_color_swatch_size)
        val margin = ViewUtils.dpToPx(context, 4)
        colors.forEach { color ->
            addView(
                View(context).apply {
                    tag = color
                    setOnClickListener { onPicked(color) }
                },
                LayoutParams().apply {
                    width = size
                    height = size
                    setMargins(margin, margin, margin, margin)
                },
            )
        }
        // Runs after the new swatches exist so that they get the mark; a null pick leaves every
        // swatch unmarked.
        setPicked(picked)
    }

    /** Marks the swatches of [color] as picked; with a colour not among them, none is marked. */
    fun setPicked(@ColorInt color: Int?) {
        for (i in 0 until childCount) {
            val swatch = getChildAt(i)
            // Colours are compared by value, so duplicate colours are all ringed.
            swatch.background = circle(context, colors[i], colors[i] == color)
            swatch.isSelected = colors[i] == color
        }
    }

    companion object {
        private const val COLUMNS = 6

        /** A disc of [color], ringed when [picked]. */
        fun circle(context: Context, @ColorInt color: Int, picked: Boolean) = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            val ring = if (picked) R.color.pspdf__color_dark else R.color.pspdf__color_gray_light
            // A picked swatch gets a 3 dp dark ring, and every other swatch a 1 dp light one.
            setStroke(ViewUtils.dpToPx(context, if (picked) 3 else 1), ContextCompat.getColor(context, ring))
        }
    }
}
