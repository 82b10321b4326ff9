@file:JvmName("ActivityThemeKt")

package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Falls back to the theme attribute first and to the color resource only when that attribute does
 * not resolve.
 */
internal fun TypedArray.getColor(context: Context, colorAtr: Int, @AttrRes defaultColorAttr: Int, @ColorRes defaultColorResId: Int): Int {
    if (hasValue(colorAtr) && isColorType(colorAtr)) {
        // The transparent default is not reached, because the value was just checked to exist and
        // be color typed.
        return getColor(colorAtr, Color.TRANSPARENT)
    }

    val typedValue = TypedValue()
    // Resolving with references followed means data holds the final color value rather than a
    // resource id.
    return if (context.theme.resolveAttribute(defaultColorAttr, typedValue, true)) {
        typedValue.data
    } else {
        ContextCompat.getColor(context, defaultColorResId)
    }
}

/**
 * Returns `true` if the value at [key] is of null, string or integer (color) type.
 */
internal fun TypedArray.isColorType(key: Int): Boolean {
    val typedValue = TypedValue()
    return if (getValue(key, typedValue)) {
        (typedValue.type >= 16 && typedValue.type <= 31) || typedValue.type == 0 || typedValue.type == 3
    } else {
        false
    }
}

/**
 * Returns a color from this attributes collection if it holds a color type
 * value at `colorAtr`. Otherwise, returns the color from `defaultColorResId`.
 *
 * @param context a `Context` used to resolve the default color resource.
 * @param colorAtr Constant corresponding to the color values in this attributes collection.
 * @param defaultColorResId Color resource ID used a default color if all else fails.
 *
 * @return color from this attributes collection or the default color resource.
 */
internal fun TypedArray.getColor(context: Context, colorAtr: Int, @ColorRes defaultColorResId: Int): Int {
    // A present value of non-color type, such as a dimension, is ignored in favor of the resource
    // default.
    return if (hasValue(colorAtr) && isColorType(colorAtr)) {
        getColor(colorAtr, Color.TRANSPARENT)
    } else {
        ContextCompat.getColor(context, defaultColorResId)
    }
}
