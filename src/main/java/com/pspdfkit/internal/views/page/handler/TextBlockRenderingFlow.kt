/*
 * A cold flow that renders text blocks only when collected. Each collect call wraps the given
 * collector in a rendering collector and collects the upstream block flow with it, so the blocks
 * are rendered as they arrive.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockRenderingFlow(
    private val upstream: Flow<TextBlock>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : Flow<ContentEditingResult<RenderTextBlockResult>> {

    override suspend fun collect(collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>) {
        // A fresh wrapper for each collection keeps separate collectors independent.
        val renderingCollector = TextBlockRenderingCollector(collector, handler, matrix, pageSize)
        upstream.collect(renderingCollector)
    }
}
