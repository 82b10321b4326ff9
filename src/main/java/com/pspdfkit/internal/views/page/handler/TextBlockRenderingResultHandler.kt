/*
 * Handles each rendered text block result. It counts the result in a shared counter, stores the
 * rendering under the block's id together with the matrix hash it was made for, and then asks the
 * handler to update the view.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult

import kotlin.jvm.internal.Ref

internal class TextBlockRenderingResultHandler(
    private val renderedCount: Ref.IntRef,
    private val handler: ContentEditingModeHandler,
    private val currentMatrixHash: Long,
) : suspend (ContentEditingResult<RenderTextBlockResult>) -> Unit {
    override suspend fun invoke(result: ContentEditingResult<RenderTextBlockResult>) {
        // The counter is a shared IntRef, so whoever created it sees how many results have
        // arrived.
        renderedCount.element = renderedCount.element + 1
        val renderResult = result.convertedJSONResult
        // Replaces any earlier rendering stored for the same block id.
        handler.renderedTextBlocks[renderResult.id] =
            ContentEditingModeHandler.TextRendering(renderResult, currentMatrixHash)
        handler.updateView()
    }
}
