/*
 * Keeps SDK settings in a private shared-preferences file. Recent colours are stored as one
 * comma-joined string and parsed back with toInt on read. Empty pieces are dropped, so an empty
 * stored list reads back as an empty list.
 */
package com.pspdfkit.preferences

import android.content.Context
import android.content.SharedPreferences

/** Settings the SDK keeps for the app across launches, in the app's shared preferences. */
class PSPDFKitPreferences private constructor(private val preferences: SharedPreferences) {

    /** The colours picked last, newest first; a new list each call. */
    fun getRecentlyUsedColors(): MutableList<Int> =
        preferences.getString(KEY_RECENTLY_USED_COLORS, null)
            ?.split(',')
            ?.filter { it.isNotEmpty() }
            ?.map { it.toInt() }
            ?.toMutableList()
            ?: mutableListOf()

    fun setRecentlyUsedColors(colors: List<Int>) {
        // For example, [-16777216, -1] is stored as "-16777216,-1", and negative ARGB values parse
        // back unchanged. apply writes in the background.
        preferences.edit().putString(KEY_RECENTLY_USED_COLORS, colors.joinToString(",")).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "PSPDFKit"
        private const val KEY_RECENTLY_USED_COLORS = "recently_used_colors"

        /**
         * Uses the application context, so no activity is held. Each call makes a new wrapper over
         * the same file.
         */
        @JvmStatic
        fun get(context: Context): PSPDFKitPreferences =
            PSPDFKitPreferences(context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }
}
