/*
 * Finds the activity behind a context and hands out one ImmersiveModeManager per activity, made on
 * first request and returned again for any later context of that activity.
 */
package com.pspdfkit.internal.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.pspdfkit.internal.ui.ImmersiveModeManager
import java.util.WeakHashMap

/** The immersive mode manager of the activity that a view's context belongs to. */
internal object ImmersiveModeUtils {
    private val managers = WeakHashMap<Activity, ImmersiveModeManager>()

    /** The activity's manager, or null for a context of no activity. */
    @JvmStatic
    fun getImmersiveModeManager(context: Context): ImmersiveModeManager? {
        var current: Context? = context
        // Unwraps nested wrappers, such as a themed wrapper around an activity, until an activity
        // or a plain context is reached; an application context ends the loop and gives null.
        while (current is ContextWrapper && current !is Activity) {
            current = current.baseContext
        }
        val activity = current as? Activity ?: return null
        return managers.getOrPut(activity) { ImmersiveModeManager(activity) }
    }
}
