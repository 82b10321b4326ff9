/*
 * Holds two settings that other threads may read or change without locking: whether form-field
 * scripts run, and the delegate that answers their requests.
 */
package com.pspdfkit.document.javascript

import com.pspdfkit.internal.document.javascript.JsPlatformDelegate

/** The JavaScript of a document: while it is enabled, the scripts of its form fields run. */
class JavaScriptProvider {
    @Volatile
    var isJavaScriptEnabled: Boolean = true

    /** What the scripts ask of the app showing the document; set by the fragment that shows it. */
    @Volatile
    var platformDelegate: JsPlatformDelegate? = null
}
