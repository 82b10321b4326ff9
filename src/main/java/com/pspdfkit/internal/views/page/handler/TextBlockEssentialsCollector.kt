/*
 * Flow collector that passes each text block essentials result, both the converted list and the
 * raw native result, to the handler's onTextBlockEssentialsQueried. It takes the same element type
 * that detectTextBlockEssentialsFlow emits.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials

import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockEssentialsCollector(private val handler: ContentEditingModeHandler) :
    FlowCollector<ContentEditingResult<List<TextBlockEssentials>>> {
    override suspend fun emit(value: ContentEditingResult<List<TextBlockEssentials>>) {
        handler.onTextBlockEssentialsQueried(
            value.convertedJSONResult,
            value.nativeResult,
        )
    }
}
