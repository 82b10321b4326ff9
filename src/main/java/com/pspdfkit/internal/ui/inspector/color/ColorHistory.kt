package com.pspdfkit.internal.ui.inspector.color

import android.content.Context
import android.graphics.Color
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Utility class for storing and manipulating color history.
 */
internal class ColorHistory(val context: Context) {

    val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * Adds the supplied [color] to the head of the history.
     *
     * If the supplied [color] is already in the history:
     * * the history will be tidied up
     * * the newly-added item will become the head of the history
     *
     * @param color the color to add
     */
    fun addColor(color: Int) {
        // Ignore colors with an alpha of zero.
        if (Color.alpha(color) == 0) return

        val colors: MutableList<Int> = preferences.getRecentlyUsedColors()

        // Removing the existing entry first keeps the history free of duplicates, so a re-added
        // color moves to the head instead of appearing twice.
        if (colors.contains(color)) {
            colors.remove(color)
        }
        colors.add(0, color)

        // Trims from the tail so the oldest entries drop out once the history exceeds MAX_HISTORY.
        while (colors.size > MAX_HISTORY) {
            colors.removeAt(colors.size - 1)
        }

        preferences.setRecentlyUsedColors(colors)
    }

    /**
     * Read from preferences on every access, so it always reflects the latest stored history.
     */
    val recentColors: List<Int> get() = preferences.getRecentlyUsedColors()

    companion object {
        /** Maximum number of colors to keep in history */
        const val MAX_HISTORY = 18
    }
}
