package com.pspdfkit.internal.document.javascript

/** The mail a script asks for (`this.mailDoc`): recipients separated by semicolons, subject and message. */
data class JsMailParams(
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val message: String?,
)
