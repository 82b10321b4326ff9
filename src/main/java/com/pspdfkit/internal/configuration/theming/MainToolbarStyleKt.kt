/*
 * Loads the main toolbar's styled attributes; the returned TypedArray is left open, so each caller
 * must recycle it after reading.
 */
@file:JvmName("MainToolbarStyleKt")

package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R as ResourceIds
import androidx.appcompat.R

internal fun getMainToolbarStyleAttributes(context: Context): TypedArray {
    return context.theme.obtainStyledAttributes(
        null,
        ResourceIds.styleable.pspdf__MainToolbar,
        ResourceIds.attr.pspdf__mainToolbarStyle,
        ResourceIds.style.PSPDFKit_MainToolbar
    )
}

internal fun getToolbarTheme(context: Context): Int {
    val typedArray = getMainToolbarStyleAttributes(context)
    // Falls back to the dark AppCompat action bar overlay when the style sets no toolbar theme.
    val value = typedArray.getResourceId(ResourceIds.styleable.pspdf__MainToolbar_pspdf__toolbarTheme, R.style.ThemeOverlay_AppCompat_Dark_ActionBar)
    typedArray.recycle()
    return value
}
