package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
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
        attributes.recycle();
        return color;
    }

    /** The colour that the theme's attribute holds, or the colour resource when the theme has none. */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attr, @ColorRes int defaultColor) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[] {attr});
        int color = attributes.getColor(0, ContextCompat.getColor(context, defaultColor));
        attributes.recycle();
        return color;
    }

    /** The theme's window background colour. */
    @ColorInt
    public static int getDefaultBackgroundColor(@NonNull Context context) {
        return getThemeColor(context, android.R.attr.colorBackground, android.R.color.white);
    }
}
