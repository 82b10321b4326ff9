/*
 * Logs a text block rendering failure for this page under the content editing tag.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

internal fun ContentEditingModeHandler.logTextBlockRenderingError(e: Throwable) {
    PdfLog.e(
        "PSPDFKit.ContentEditing",
        "Error on textblock rendering page $pageIndex: $e",
    )
}
