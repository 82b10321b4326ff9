package com.pspdfkit.internal.preferences

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.internal.utilities.StrictModeUtils

/**
 * Wrapper around [SharedPreferences] whose creation and reads ignore StrictMode disk read violations.
 */
class Preferences(context: Context, name: String) {
    /**
     * Assigned once in the init block below; every other member reads or writes through this
     * instance.
     */
    val preferences: SharedPreferences

    /**
     * Calls straight through, without the StrictMode suppression the typed getters use.
     */
    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * Changes on the returned editor take effect only after its apply or commit is called.
     */
    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    val all: Map<String, *>
        get() = preferences.all

    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation {
            preferences.getString(
                key,
                defaultValue
            )
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation {
            preferences.getBoolean(
                key,
                defaultValue
            )
        }
    }

    /**
     * As with the other typed getters, a value stored under this key with another type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation {
            preferences.getFloat(
                key,
                defaultValue
            )
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation {
            preferences.getInt(
                key,
                defaultValue
            )
        }
    }

    /**
     * Opens the file called name in private mode, so only this app can use it, with any disk read
     * exempted from StrictMode.
     */
    init {
        preferences = StrictModeUtils.ignoreDiskReadsStrictModeViolation {
            context.getSharedPreferences(
                name,
                Context.MODE_PRIVATE
            )
        }
    }
}
