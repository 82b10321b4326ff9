/*
 * Works on packed ARGB ints and keeps each colour's alpha. Brightening blends toward white with
 * the same alpha, so black 0xFF000000 gives 0xFF666666, each channel being 0.4 × 255 = 102.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Color
import android.view.Window
import androidx.annotation.ColorInt

/** Colours derived from other colours. */
object ColorUtils {
    /** Share of its brightness that a darkened colour keeps. */
    private const val DARKEN_FACTOR = 0.8f

    /** The colour with its brightness (HSV value) lowered, alpha kept. */
    @JvmStatic
    @ColorInt
    fun darkenColor(@ColorInt color: Int): Int {
        // Hue, saturation and value land in indexes 0, 1 and 2.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Pure red has value 1, which becomes 0.8, giving red 204.
        hsv[2] *= DARKEN_FACTOR
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    @JvmStatic
    fun setStatusBarColor(window: Window, @ColorInt color: Int) {
        window.statusBarColor = color
    }

    /** The colour moved 40 % of the way to white, keeping its alpha: black text gives a grey one for secondary text. */
    @JvmStatic
    @ColorInt
    fun brightenColor(@ColorInt color: Int): Int =
        androidx.core.graphics.ColorUtils.blendARGB(color, (color and 0xFF000000.toInt()) or 0x00FFFFFF, 0.4f)

    /** Whether the colour is opaque or fully transparent ([Color.TRANSPARENT], "no colour"): the inspector shows no other alpha. */
    @JvmStatic
    fun isFullyOpaque(@ColorInt color: Int): Boolean = Color.alpha(color) == 0xFF || color == Color.TRANSPARENT

    /**
     * An empty list gives true.
     */
    @JvmStatic
    fun areFullyOpaque(colors: List<Int>): Boolean = colors.all(::isFullyOpaque)
}
