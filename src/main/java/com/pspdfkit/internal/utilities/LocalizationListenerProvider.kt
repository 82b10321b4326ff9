package com.pspdfkit.internal.utilities

import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

/**
 * Provides the listener used to localize strings.
 * Use [setLocalizationListener] to provide a custom [localizationListener] implementation, otherwise this will return the default
 * implementation.
 */
internal object LocalizationListenerProvider {

    private var listener: LocalizationListener? = null

    /**
     * @return The listener used to localize the UI elements of the library.
     */
    val localizationListener: LocalizationListener
        @Synchronized get() {
            if (this.listener == null) {
                this.listener = DefaultLocalizationListener()
            }
            return listener!!
        }

    /**
     * Set a custom listener to localize the UI elements of the library.
     *
     * @param localizationListener A [LocalizationListener] implementation to be used to localize the UI of the library.
     */
    fun setLocalizationListener(localizationListener: LocalizationListener) {
        this.listener = localizationListener
    }
}
