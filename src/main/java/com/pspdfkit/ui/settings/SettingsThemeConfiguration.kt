/*
 * Reads each colour once from the context's resources when constructed, so the values do not
 * change afterwards.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** The colours of the settings screen. */
class SettingsThemeConfiguration(context: Context) {
    @ColorInt val background: Int = ContextCompat.getColor(context, R.color.pspdf__color_white)

    @ColorInt val titleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)

    @ColorInt val labelTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray)

    @ColorInt val iconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray)

    /**
     * Also used for switch thumbs and the title of the highlighted preset, not only for icons.
     */
    @ColorInt val selectedIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color)

    /**
     * Also the background behind each preset.
     */
    @ColorInt val dividerColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
}
