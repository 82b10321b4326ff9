/*
 * Routes every string and plural lookup to the listener held by LocalizationListenerProvider, so
 * the texts can be replaced, and formats the current date and time in the user's chosen formats.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.view.View
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.util.Date

/** Texts for the UI, through the app's [com.pspdfkit.listeners.LocalizationListener]. */
object LocalizationUtils {

    @JvmStatic
    fun getString(context: Context, @StringRes stringRes: Int): String =
        LocalizationListenerProvider.localizationListener.getLocalizedString(context, stringRes, null)

    @JvmStatic
    fun getString(context: Context, @StringRes stringRes: Int, view: View?, vararg args: Any?): String =
        LocalizationListenerProvider.localizationListener.getLocalizedString(context, stringRes, view, *args)

    @JvmStatic
    fun getQuantityString(context: Context, @PluralsRes pluralsRes: Int, view: View?, quantity: Int, vararg args: Any?): String =
        LocalizationListenerProvider.localizationListener.getLocalizedQuantityString(context, pluralsRes, view, quantity, *args)

    @JvmStatic
    fun getLocalizedDate(context: Context): String = android.text.format.DateFormat.getDateFormat(context).format(Date())

    @JvmStatic
    fun getLocalizedTime(context: Context): String = android.text.format.DateFormat.getTimeFormat(context).format(Date())

    /**
     * Joins the date and the time with one space; each part reads the clock on its own.
     */
    @JvmStatic
    fun getLocalizedDateTime(context: Context): String = getLocalizedDate(context) + " " + getLocalizedTime(context)
}
