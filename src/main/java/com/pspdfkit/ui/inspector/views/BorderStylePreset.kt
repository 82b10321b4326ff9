/*
 * A value type that bundles what one border option sets on an annotation. Data class equality
 * compares all four fields, so a selected preset is matched by value. The companion holds the
 * stock options, which Java sees as static fields.
 */
package com.pspdfkit.ui.inspector.views

import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle

/**
 * A border look offered by the border style picker: style, effect with its intensity, and the dash
 * pattern (in multiples of the line width) of a dashed border.
 */
data class BorderStylePreset(
    val borderStyle: BorderStyle,
    val borderEffect: BorderEffect,
    val borderEffectIntensity: Float,
    val dashArray: List<Int>?,
) {
    /** Whether the preset draws a border at all. */
    fun hasBorder() = borderStyle != BorderStyle.NONE

    companion object {
        @JvmField val NONE = BorderStylePreset(BorderStyle.NONE, BorderEffect.NO_EFFECT, 0f, null)
        @JvmField val SOLID = BorderStylePreset(BorderStyle.SOLID, BorderEffect.NO_EFFECT, 0f, null)
        @JvmField val DASHED_1_1 = BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, listOf(1, 1))
        @JvmField val DASHED_1_3 = BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, listOf(1, 3))
        @JvmField val DASHED_3_3 = BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, listOf(3, 3))
        @JvmField val DASHED_6_6 = BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, listOf(6, 6))
        /**
         * Keeps the solid style and adds the cloudy effect at intensity 2; the picker draws it
         * from the effect, not from the style.
         */
        @JvmField val CLOUDY = BorderStylePreset(BorderStyle.SOLID, BorderEffect.CLOUDY, 2f, null)
    }
}
