/*
 * Resolves the overlay title text color from the current theme once, during construction.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import com.pspdfkit.R as ResourceIds

internal class ActivityOverlayStyle(val context: Context) {

    val activityTitleTextColor: Int

    init {
        val defStyleRes = ResourceIds.attr.pspdf__PdfActivityOverlayStyle
        // The attribute is passed as the default style attribute with fallback style 0, so if the
        // theme assigns no such style, the white color resource is used.
        val typedArray = context.theme.obtainStyledAttributes(
            null,
            ResourceIds.styleable.pspdf__PdfActivityOverlay,
            defStyleRes,
            0
        )
        activityTitleTextColor = typedArray.getColor(
            context,
            ResourceIds.styleable.pspdf__PdfActivityOverlay_pspdf__activityTitleOverlayColor,
            ResourceIds.color.pspdf__color_white
        )
        typedArray.recycle()
    }
}
