package com.pspdfkit.internal.forms

/** The outcome of a form field's keystroke script: the value it leaves, or the error it ran into; both null when it refused the change. */
internal data class KeystrokeEventResult(val value: String?, val error: String?)
