/*
 * Reads colours and style resources from a context's theme and falls back to a given default when
 * the theme doesn't define the attribute. The background colour is one such read, with white as
 * its fallback.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

/** Values read from the theme of a context. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour that the theme's attribute holds, or transparent when the theme has none. */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attr) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[] {attr});
        int color = attributes.getColor(0, Color.TRANSPARENT);
        // The TypedArray is recycled once the colour has been read and must not be used after
        // that.
        attributes.recycle();
        return color;
    }

    /** The colour that the theme's attribute holds, or the colour resource when the theme has none. */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attr, @ColorRes int defaultColor) {
        final TypedValue value = new TypedValue();
        // Passing true makes resolveAttribute follow references; false means the theme lacks the
        // attribute, so the colour resource is used instead.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return ContextCompat.getColor(context, defaultColor);
        }
        // A value that came from a resource is read through that resource, so a colour resource or
        // a colour state list gives its colour for this context; a colour written directly into
        // the theme has no resource id and is held in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** The style resource that the theme's attribute names, or the given default style when the theme has none. */
    @StyleRes
    public static int getThemeResourceId(@NonNull Context context, @AttrRes int attr, @StyleRes int defaultStyle) {
        final TypedValue value = new TypedValue();
        // An attribute that resolves but names no resource (resourceId 0) also falls back to the
        // default style.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultStyle;
    }

    /** The theme's window background colour. */
    @ColorInt
    public static int getDefaultBackgroundColor(@NonNull Context context) {
        // android.R.attr.colorBackground is read, and android.R.color.white is used only when the
        // theme doesn't define it.
        return getThemeColor(context, android.R.attr.colorBackground, android.R.color.white);
    }
}
