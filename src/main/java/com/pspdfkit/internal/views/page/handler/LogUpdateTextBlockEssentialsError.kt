/*
 * Logs a failed essentials update for this page, passing the exception along.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

internal fun ContentEditingModeHandler.logUpdateTextBlockEssentialsError(e: Throwable) {
    PdfLog.e("PSPDFKit.ContentEditing", "updateTextBlockEssentials($pageIndex)", e)
}
