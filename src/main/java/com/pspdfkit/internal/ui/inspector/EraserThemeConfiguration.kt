package com.pspdfkit.internal.ui.inspector

import android.content.Context
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * A helper class for accessing eraser configuration values from the theme.
 *
 * @param context Context used to resolve the theme attributes.
 */
internal class EraserThemeConfiguration(val context: Context) {

    val eraserOutlineColor: Int

    init {
        // The attributes are resolved from the theme's eraser style attribute, falling back to the
        // default eraser style. The TypedArray is recycled once the color is read.
        context.theme
            .obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE)
            .apply {
                // The color falls back to dark gray when the theme doesn't set it.
                eraserOutlineColor =
                    getColor(
                        R.styleable.pspdf__EraserTool_pspdf__eraserOutlineColor,
                        ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
                    )
            }
            .recycle()
    }

    companion object {
        private val ATTRIBUTES = R.styleable.pspdf__EraserTool
        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__eraserStyle
        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_EraserTool
    }
}
