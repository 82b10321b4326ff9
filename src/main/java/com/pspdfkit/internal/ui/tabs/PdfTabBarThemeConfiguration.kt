/*
 * Reads tab bar colors and sizes from the theme's tab bar style once, at construction, and falls
 * back to bundled color and dimension resources for unset attributes. All values are resolved in
 * the init block from a styled attribute array that is recycled afterwards. The properties are
 * therefore fixed snapshots, and a theme change needs a new instance.
 */
package com.pspdfkit.internal.ui.tabs

import android.content.Context
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Configuration using the default tab bar theme.
 */
internal class PdfTabBarThemeConfiguration(private val context: Context) {

    val backgroundColor: Int

    val tabColor: Int

    val tabIndicatorColor: Int

    val tabTextColor: Int

    val tabTextColorSelected: Int

    val tabIconColor: Int

    val tabIconColorSelected: Int

    val tabBarHeight: Int

    val tabBarMinimumWidth: Int

    val tabBarMaximumWidth: Int

    val tabBarTextSize: Int

    val tabBarItemMarginWidth: Int

    init {
        // Values come from the style that the theme names through the tab bar style attribute, or
        // from the default style if the theme sets none. Attributes missing from both use the
        // fallback passed to each getter.
        val typedArray = context.theme.obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE)

        backgroundColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color))
        // Unlike the other colors, an unset tab color falls back to 0, which is fully transparent
        // in ARGB.
        tabColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabColor, 0)
        tabIndicatorColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent))
        tabTextColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light))
        tabTextColorSelected = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white))
        tabIconColor = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_light))
        tabIconColorSelected = typedArray.getColor(R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color_white))
        // Sizes come back as whole pixels, already converted for the display density.
        tabBarHeight = typedArray.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height))
        tabBarMinimumWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width))
        tabBarMaximumWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width))
        tabBarTextSize = typedArray.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
            context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size))
        // The item margin is not themeable; it is read only from the dimension resource.
        tabBarItemMarginWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)

        // Recycling releases the typed array, so it must come after the last read above.
        typedArray.recycle()
    }

    companion object {
        private val ATTRIBUTES = R.styleable.pspdf__TabBar
        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__tabBarStyle
        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_TabBar
    }
}
