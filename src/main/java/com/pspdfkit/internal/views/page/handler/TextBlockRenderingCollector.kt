/*
 * Turns each incoming text block into a render result through the handler, using the same matrix
 * and page size for every block, and passes that result straight downstream.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockRenderingCollector(
    private val downstream: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : FlowCollector<TextBlock> {

    override suspend fun emit(value: TextBlock) {
        val result = handler.renderTextBlock(value, matrix, pageSize)
        // Each block yields exactly one result, emitted before the next block is taken.
        downstream.emit(result)
    }
}
