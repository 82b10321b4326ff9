package com.pspdfkit.internal.configuration.theming

import android.content.Context
import com.pspdfkit.R as ResourceIds
import androidx.appcompat.R

/**
 * This class contains theme definitions for the main toolbar (further: `MainToolbar`).
 */
internal class MainToolbarStyle(val context: Context) {

    /**
     * Returns the background color for the `MainToolbar`
     */
    val backgroundColor: Int

    /**
     * Returns the text color for in the `MainToolbar`
     */
    val textColor: Int

    /**
     * Return resource id of style to display `MainToolbar` popping
     */
    val popupTheme: Int

    init {
        val typedArray = getMainToolbarStyleAttributes(context)
        // The background falls back through a theme attribute; the text color goes directly to the
        // white resource.
        backgroundColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__MainToolbar_pspdf__backgroundColor, R.attr.colorPrimary, ResourceIds.color.pspdf__color)
        textColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__MainToolbar_pspdf__textColor, ResourceIds.color.pspdf__color_white)
        // The popup theme stays a resource id, not a resolved value, with a fixed style as
        // default.
        popupTheme = typedArray.getResourceId(ResourceIds.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme, R.style.ThemeOverlay_AppCompat_Light)
        // Recycle, saved to memory and no longer needed.
        typedArray.recycle()
    }
}
