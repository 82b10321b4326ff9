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
 * The items of a document screen's menu (sharing a copy, printing) and how each is shown. They act on
 * the [document]; printing also needs the licence's PDF creation feature.
 */
internal class PdfActivityMenuConfiguration(private val context: Context, configuration: PdfActivityConfiguration) {
    var document: PdfDocument? = null

    val menuItemIconTint: Int = MainToolbarStyle(context).textColor

    val defaultMenuItemIds: List<Int> = listOf(R.id.pspdf__menu_option_share, R.id.pspdf__menu_option_print)

    /** Sharing is shown in the toolbar, printing in the overflow menu. */
    fun getShowAsAction(itemId: Int): Int = if (itemId == R.id.pspdf__menu_option_share) SHOW_AS_ACTION_ALWAYS else SHOW_AS_ACTION_NEVER

    fun isMenuItemEnabled(itemId: Int): Boolean =
        document != null && (itemId != R.id.pspdf__menu_option_print || Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION))

    @DrawableRes
    fun getMenuItemIconId(itemId: Int): Int = if (itemId == R.id.pspdf__menu_option_share) R.drawable.pspdf__ic_share else R.drawable.pspdf__ic_print

    fun getMenuItemTitle(itemId: Int): String? =
        context.getString(if (itemId == R.id.pspdf__menu_option_share) R.string.pspdf__share else R.string.pspdf__print)

    fun getMenuItemIconTint(itemId: Int): Int = menuItemIconTint

    /** Disabled items are dimmed. */
    fun getMenuItemIconAlpha(itemId: Int): Float = if (isMenuItemEnabled(itemId)) 1f else 0.5f
}
