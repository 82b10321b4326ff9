/*
 * Builds color palettes from one base color by working in HSL space with ColorUtils. A color with
 * zero saturation yields nColors grays from black to white. Any other color yields 2 × nColors
 * colors: a lightness ramp followed by a sweep of hues around the base hue. Both parts keep the
 * base's other HSL components.
 */
package com.pspdfkit.internal.ui.inspector.color

import androidx.core.graphics.ColorUtils

/**
 * Utility class for generating color variations
 */
internal class ColorVariationGenerator {

    private fun generateGrayscalePattern(nColors: Int): List<Int> {
        val colors = mutableListOf<Int>()
        // Spreads lightness evenly across 0 to 1, so both black and white are included; for
        // example, nColors = 3 gives step 0.5 and lightness values 0, 0.5 and 1.
        val step = 1f / (nColors - 1)

        var lightness = 0f
        repeat(nColors) {
            val hsl = floatArrayOf(0f, 0f, lightness) // keep saturation at 0
            colors.add(ColorUtils.HSLToColor(hsl))
            lightness += step
        }

        return colors
    }

    /**
     * Generates a list of color variations:
     * - Lightness variations
     * - Slightly varied hues
     */
    fun generateVariations(baseColor: Int, nColors: Int): List<Int> {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(baseColor, hsl)

        // Zero saturation means the hue carries no information, so a hue sweep would only repeat
        // one gray.
        if (hsl[1] == 0f) {
            return generateGrayscalePattern(nColors)
        }

        val colors = mutableListOf<Int>()

        // A base that is too dark or too light is replaced by 0.5, so both halves of the ramp get
        // room. Example: nColors = 4 and base lightness 0.5 give step 0.2 and lightStep 0.4, so
        // the ramp is 0.1, 0.3, 0.5, 0.9.
        val midLightness = if (hsl[2] <= MIN_LIGHTNESS || hsl[2] >= MAX_LIGHTNESS) MID_LIGHTNESS else hsl[2]
        var lightness = MIN_LIGHTNESS
        var step = (midLightness - MIN_LIGHTNESS) / (nColors / 2)
        val lightStep = (MAX_LIGHTNESS - midLightness) / (nColors - (nColors / 2) - 1)
        repeat(nColors) { i ->
            val c = hsl.copyOf(3)
            c[2] = lightness
            colors.add(ColorUtils.HSLToColor(c))
            lightness += if (i < nColors / 2) step else lightStep
        }

        // The sweep is centred on the base hue; for example, hue 10 and nColors = 4 give 290, 330,
        // 10, 50.
        var hue = hsl[0] - HUE_RANGE / 2
        step = HUE_RANGE / nColors
        repeat(nColors) {
            val c = hsl.copyOf(3)
            c[0] = (hue + 360) % 360 // normalize the angle range to [0,360)
            colors.add(ColorUtils.HSLToColor(c))
            hue += step
        }

        return colors
    }

    companion object {
        private const val MIN_LIGHTNESS = 0.1f
        private const val MID_LIGHTNESS = 0.5f
        private const val MAX_LIGHTNESS = 0.9f
        private const val MAX_LIGHTNESS_GRAY = 1f
        private const val HUE_RANGE = 160f
    }
}
