package com.pspdfkit.internal.utilities

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ThemeUtils {
    /** The theme's colour for the attribute, or the colour resource when the theme has none. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int, @ColorRes defaultColor: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        } else {
            ContextCompat.getColor(context, defaultColor)
        }
    }

    /** The theme's window background colour. */
    @JvmStatic
    @ColorInt
    fun getDefaultBackgroundColor(context: Context): Int =
        getThemeColor(context, android.R.attr.colorBackground, android.R.color.white)
}
