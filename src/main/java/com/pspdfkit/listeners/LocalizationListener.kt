/*
 * Supplies every text the UI shows through one interface, so an app can replace the texts by
 * supplying its own implementation. The default reads Android string and plurals resources,
 * formats them with the given arguments, and ignores the view.
 */
package com.pspdfkit.listeners

import android.content.Context
import android.view.View
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/** Gives the texts that the UI shows; an app may set its own to change them. */
interface LocalizationListener {
    /** The text of [stringRes] for the [view] that shows it (if known), formatted with [args]. */
    fun getLocalizedString(context: Context, @StringRes stringRes: Int, view: View?, vararg args: Any?): String

    /** The text of [pluralsRes] for [quantity], formatted with [args]. */
    fun getLocalizedQuantityString(context: Context, @PluralsRes pluralsRes: Int, view: View?, quantity: Int, vararg args: Any?): String
}

/** Takes the texts from the app's resources. */
open class DefaultLocalizationListener : LocalizationListener {
    /**
     * Without args it calls getString without formatting, so a text with a literal percent sign is
     * returned as written.
     */
    override fun getLocalizedString(context: Context, stringRes: Int, view: View?, vararg args: Any?): String =
        if (args.isEmpty()) context.getString(stringRes) else context.getString(stringRes, *args)

    /**
     * Always formats, even with no args, and picks the plural form for quantity.
     */
    override fun getLocalizedQuantityString(context: Context, pluralsRes: Int, view: View?, quantity: Int, vararg args: Any?): String =
        context.resources.getQuantityString(pluralsRes, quantity, *args)
}
