/*
 * Builds a vertical stack with the palette first. When custom picking is on, it adds a recent
 * colours label and swatches, then variation swatches, then the custom picker. Every source leads
 * into pick, which records the colour, updates the marks on the palette and recent swatches, moves
 * the custom picker, rebuilds the variations and then tells the listener. A colour goes into the
 * history only on detach and only after a user pick, so just opening the view leaves the history
 * unchanged.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.CustomColorPickerView
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.ui.inspector.color.ColorHistory
import com.pspdfkit.internal.ui.inspector.color.ColorVariationGenerator
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks a colour from a palette. With [customColorPickerEnabled] any colour can be picked too:
 * the colours picked recently, lighter and darker variations and neighbouring hues of the colour
 * picked, and a picker by hue, saturation and lightness, by red, green and blue, or by hex value.
 * The colour picked last goes into the recent colours when the view leaves the window.
 */
open class ColorPickerInspectorDetailView(
    context: Context,
    colors: List<Int>,
    @ColorInt defaultColor: Int,
    private val customColorPickerEnabled: Boolean,
) : LinearLayout(context), PropertyInspectorView, ColorPickerInspectorView.ColorPickerDetailView {

    private var listener: ColorPickerInspectorView.ColorPickerListener? = null
    private val palette = ColorSwatches(context) { pick(it) }
    private val history = ColorHistory(context)
    private val recentColors = ColorSwatches(context) { pick(it) }
    private val recentColorsLabel = InspectorRows.text(context, LocalizationUtils.getString(context, R.string.pspdf__color_picker_recent_colors))
    private val variations = ColorSwatches(context) { pick(it) }
    private val customColorPicker = if (customColorPickerEnabled) CustomColorPickerView(context) else null
    /**
     * Set by every pick and cleared once the colour is stored, so each detach adds at most one
     * colour to the history.
     */
    private var pickedByUser = false

    /** The colour picked last, or the default colour. */
    @ColorInt
    var selectedColor: Int = defaultColor
        private set

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_padding)
        setPadding(padding, 0, padding, 0)
        palette.setColors(colors, defaultColor)
        addView(palette)
        if (customColorPicker != null) {
            addView(recentColorsLabel)
            addView(recentColors)
            // Marks the default colour among the recent ones when it appears there.
            showRecentColors()
            addView(variations)
            // Set before the listener is attached, so no callback from the picker can reach pick
            // and count the default colour as a user choice.
            customColorPicker.currentColor = defaultColor
            customColorPicker.listener = object : CustomColorPickerView.OnColorPickedListener {
                override fun onColorPicked(color: Int) = pick(color)
            }
            addView(customColorPicker)
            showVariations()
        }
    }

    private fun pick(@ColorInt color: Int) {
        selectedColor = color
        pickedByUser = true
        palette.setPicked(color)
        recentColors.setPicked(color)
        if (customColorPicker != null) {
            // Keeps the custom picker in step when the colour comes from a swatch.
            customColorPicker.currentColor = color
            showVariations()
        }
        listener?.onColorPicked(this, color)
    }

    private fun showRecentColors() {
        val colors = history.recentColors
        recentColors.setColors(colors, selectedColor)
        // The label hides when the history is empty, while the empty grid stays in place.
        recentColorsLabel.visibility = if (colors.isEmpty()) GONE else VISIBLE
    }

    private fun showVariations() {
        // Rebuilds the variations around the current colour, with VARIATIONS of each kind, and
        // marks the current colour if it is among them.
        variations.setColors(ColorVariationGenerator().generateVariations(selectedColor, VARIATIONS), selectedColor)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a user pick is stored; the history is then read again, so the new colour appears
        // the next time the view is shown.
        if (customColorPickerEnabled && pickedByUser) {
            history.addColor(selectedColor)
            pickedByUser = false
            showRecentColors()
        }
    }

    override fun setOnColorPickedListener(listener: ColorPickerInspectorView.ColorPickerListener?) {
        this.listener = listener
    }

    override fun getView(): View = this

    private companion object {
        /** Variations of each kind: lightness, then hue. */
        const val VARIATIONS = 6
    }
}
