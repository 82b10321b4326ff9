/*
 * Holds the measurement value popup's background color, read from the theme's measurement tools
 * style at construction.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.core.content.ContextCompat
import com.pspdfkit.R as ResourceIds

internal class MeasurementToolsThemeConfiguration(val context: Context) {

    private val attrs: TypedArray = context.theme.obtainStyledAttributes(
        null, ResourceIds.styleable.pspdf__MeasurementTool, ResourceIds.attr.pspdf__measurementToolsStyle, ResourceIds.style.PSPDFKit_MeasurementTools
    )

    /**
     * Initializers run in declaration order, so attrs is already loaded here; without a themed
     * value the popup background color resource is used.
     */
    val measurementValuePopupBackgroundColor: Int = attrs.getColor(
        ResourceIds.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor,
        ContextCompat.getColor(context, ResourceIds.color.pspdf__measurement_popup_value_background)
    )
}
