package com.pspdfkit.internal.utilities

import androidx.annotation.ColorInt

/** Colours derived from other colours. */
object ColorUtils {

    /** The colour moved 40 % of the way to white, keeping its alpha: black text gives a grey one for secondary text. */
    @JvmStatic
    @ColorInt
    fun brightenColor(@ColorInt color: Int): Int =
        androidx.core.graphics.ColorUtils.blendARGB(color, (color and 0xFF000000.toInt()) or 0x00FFFFFF, 0.4f)
}
