package com.pspdfkit.internal.utilities

import android.content.Context

/**
 * Provide application context for code that doesn't have access to context.
 */
object ApplicationContextProvider {
    private var context: Context? = null

    /**
     * Reading this before setApplicationContext throws IllegalStateException; callers need setup
     * done first, typically at app start.
     */
    val applicationContext: Context
        get() = checkNotNull(context) {
            "The application context should not be null. Please call " +
                "fun setApplicationContext(context: Context) first"
        }

    /**
     * The last call wins; the stored context is held for the process lifetime, so pass an
     * application context.
     */
    fun setApplicationContext(context: Context) {
        this.context = context
    }
}
