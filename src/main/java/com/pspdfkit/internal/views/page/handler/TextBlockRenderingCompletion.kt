/*
 * Logs how a page's text block rendering ended and, only on normal completion, switches the
 * handler's text rendering off. The shared counter is read at call time, so the log shows how many
 * blocks were rendered out of the expected total.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal class TextBlockRenderingCompletion(
    private val handler: ContentEditingModeHandler,
    private val renderedCount: Ref.IntRef,
    private val total: Int,
) {

    fun complete(e: Throwable?) {
        // A null throwable means normal completion. A cancellation only logs and keeps the flag,
        // and any other throwable does nothing here.
        if (e == null) {
            PdfLog.d(
                TAG,
                "Completed textblock rendering page ${handler.pageIndex} (rendered ${renderedCount.element}/$total)",
            )

            // Clear text rendering flag.
            handler.enableTextRendering(false)
        } else if (e is CancellationException) {
            PdfLog.d(
                TAG,
                "Completed textblock rendering page ${handler.pageIndex} by cancellation (rendered ${renderedCount.element}/$total)",
            )
        }
    }

    companion object {
        const val TAG = "PSPDFKit.ContentEditing"
    }
}
