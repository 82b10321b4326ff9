/*
 * The two answers an alert can give back to a script.
 */
package com.pspdfkit.internal.document.javascript

/** The button that closed a script's alert. */
enum class JsAlertResult {
    OK,
    CANCEL
}
