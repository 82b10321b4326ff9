package com.pspdfkit.internal.ui.menu

import android.content.Context
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import android.view.MenuItem.SHOW_AS_ACTION_NEVER
import androidx.annotation.DrawableRes
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.MainToolbarStyle
import com.pspdfkit.internal.jni.NativeLicenseFeatures

/**
 * The items of a document screen's menu (the outline panel, the thumbnail grid, the settings, the share
 * menu, printing) and how each is shown. They act on the [document]; printing also needs the licence's
 * PDF creation feature.
 */
internal class PdfActivityMenuConfiguration(private val context: Context, configuration: PdfActivityConfiguration) {
    var document: PdfDocument? = null

    val menuItemIconTint: Int = MainToolbarStyle(context).textColor

    /** Each item's icon and title. */
    private val items = mapOf(
        R.id.pspdf__menu_option_outline to (R.drawable.pspdf__ic_outline to R.string.pspdf__outline),
        R.id.pspdf__menu_option_thumbnail_grid to (R.drawable.pspdf__ic_thumbnails to R.string.pspdf__thumbnail_grid),
        R.id.pspdf__menu_option_settings to (R.drawable.pspdf__ic_settings to R.string.pspdf__settings),
        R.id.pspdf__menu_option_share to (R.drawable.pspdf__ic_share to R.string.pspdf__share),
        R.id.pspdf__menu_option_print to (R.drawable.pspdf__ic_print to R.string.pspdf__print),
    )

    val defaultMenuItemIds: List<Int> = items.keys.toList()

    /** Printing is shown in the overflow menu, the others in the toolbar. */
    fun getShowAsAction(itemId: Int): Int = if (itemId == R.id.pspdf__menu_option_print) SHOW_AS_ACTION_NEVER else SHOW_AS_ACTION_ALWAYS

    fun isMenuItemEnabled(itemId: Int): Boolean =
        document != null && (itemId != R.id.pspdf__menu_option_print || Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION))

    @DrawableRes
    fun getMenuItemIconId(itemId: Int): Int = items.getValue(itemId).first

    fun getMenuItemTitle(itemId: Int): String? = context.getString(items.getValue(itemId).second)

    fun getMenuItemIconTint(itemId: Int): Int = menuItemIconTint

    /** Disabled items are dimmed. */
    fun getMenuItemIconAlpha(itemId: Int): Float = if (isMenuItemEnabled(itemId)) 1f else 0.5f
}
