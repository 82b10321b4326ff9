/*
 * Applies the immersive flag to the activity window's system bars through the insets controller,
 * hiding them with swipe-to-reveal behaviour while the flag is set.
 */
package com.pspdfkit.internal.ui

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Keeps an activity's system bars hidden while it is in immersive mode, hiding them again after the user brought them back. */
internal class ImmersiveModeManager(private val activity: Activity) {

    var isImmersiveModeEnabled = false
        private set

    fun setImmersiveModeEnabled(enabled: Boolean) {
        isImmersiveModeEnabled = enabled
        // Forced, so turning immersive mode off shows the bars at once instead of leaving them
        // hidden.
        restoreImmersiveMode(true)
    }

    /** Hides the system bars again in immersive mode (shows them otherwise, when forced). */
    fun restoreImmersiveMode(force: Boolean) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        if (isImmersiveModeEnabled) {
            // A swipe brings the bars back only transiently, and calling this again hides them if
            // they were left showing.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else if (force) {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
