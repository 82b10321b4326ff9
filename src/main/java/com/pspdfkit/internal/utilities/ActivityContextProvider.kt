/*
 * Follows activity resumes after register and keeps the latest activity through a weak reference,
 * so holding it does not keep a finished activity in memory.
 */
package com.pspdfkit.internal.utilities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Provides the context of the activity last resumed, for code that has to show UI but gets no context. The
 * activities of the application given to [register] are followed.
 */
object ActivityContextProvider : Application.ActivityLifecycleCallbacks {
    private var activity: WeakReference<Activity>? = null

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The activity last resumed, or null when it was destroyed or none was resumed. */
    @JvmStatic
    fun getActivityContext(): Context? = activity?.get()

    override fun onActivityResumed(activity: Activity) {
        // Each resume replaces the held activity, so returning to an older activity makes it
        // current again.
        this.activity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the held activity is the one destroyed: A resumed, then B, then A
        // destroyed, leaves B.
        if (this.activity?.get() === activity) this.activity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
