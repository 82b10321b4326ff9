package com.pspdfkit.internal.document.javascript

import com.pspdfkit.document.printing.PrintOptions

/** The printing a script asks for (`this.print`): with the print dialog, or at once with the options. */
data class JsPrintParams(
    val uiEnabled: Boolean,
    val printOptions: PrintOptions?,
)
