package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.core.content.ContextCompat
import com.pspdfkit.R as ResourceIds
import androidx.appcompat.R

/**
 * This class contains theme definitions for the contextual toolbar.
 */
internal class ContextualToolbarStyle(val context: Context) {

    /**
     * Returns the background color for the ContextualToolbar
     */
    val backgroundColor: Int

    /**
     * Returns the border color for the ContextualToolbar
     */
    val borderColor: Int

    /**
     * Returns the background color for the ContextualToolbar submenu.
     */
    val submenuBackgroundColor: Int

    /**
     * Returns the border color for the ContextualToolbar submenu.
     */
    val submenuBorderColor: Int

    /**
     * Returns the color used for ContextualToolbar icons
     */
    val iconsColor: Int

    /**
     * Returns the color used for activated ContextualToolbar icons
     */
    var iconsColorActivated: Int

    /**
     * Returns the color used for alternate background of ContextualToolbar
     */
    val alternateBackgroundColor: Int

    init {
        // The theme is taken as nullable here; on null every color comes straight from the fixed
        // resources below.
        val typedArray = context.theme?.obtainStyledAttributes(
            null,
            ResourceIds.styleable.pspdf__ContextualToolbar,
            ResourceIds.attr.pspdf__contextualToolbarStyle,
            ResourceIds.style.PSPDFKit_ContextualToolbar
        )

        if (typedArray != null) {
            // The frame colors try a theme attribute before the dark resource, while icon and
            // alternate colors skip that step.
            backgroundColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor, R.attr.colorPrimaryDark, ResourceIds.color.pspdf__color_dark)
            borderColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__borderColor, R.attr.colorPrimaryDark, ResourceIds.color.pspdf__color_dark)
            submenuBackgroundColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor, R.attr.colorPrimary, ResourceIds.color.pspdf__color)
            submenuBorderColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__submenuBorderColor, R.attr.colorPrimary, ResourceIds.color.pspdf__color)
            iconsColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__iconsColor, ResourceIds.color.pspdf__color_white)
            // Declared var, unlike its siblings, so it can be changed after construction.
            iconsColorActivated = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated, ResourceIds.color.pspdf__color_white)
            alternateBackgroundColor = typedArray.getColor(context, ResourceIds.styleable.pspdf__ContextualToolbar_pspdf__alternateBackgroundColor, ResourceIds.color.pspdf__gray_10)
            // Recycle, saved to memory and no longer needed.
            typedArray.recycle()
        } else {
            // These defaults must mirror the resource fallbacks in the branch above so both paths
            // give the same look.
            backgroundColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_dark)
            borderColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_dark)
            submenuBackgroundColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__color)
            submenuBorderColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__color)
            iconsColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_white)
            iconsColorActivated = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_white)
            alternateBackgroundColor = ContextCompat.getColor(context, ResourceIds.color.pspdf__gray_10)
        }
    }
}
