package com.pspdfkit.internal.utilities

import android.graphics.Color
import android.view.Window
import androidx.annotation.ColorInt

object ColorUtils {
    /** Share of its brightness that a darkened colour keeps. */
    private const val DARKEN_FACTOR = 0.8f

    /** The colour with its brightness (HSV value) lowered, alpha kept. */
    @JvmStatic
    @ColorInt
    fun darkenColor(@ColorInt color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= DARKEN_FACTOR
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    @JvmStatic
    fun setStatusBarColor(window: Window, @ColorInt color: Int) {
        window.statusBarColor = color
    }
}
