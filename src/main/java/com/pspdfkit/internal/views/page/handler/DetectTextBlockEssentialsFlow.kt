/*
 * Wraps the native query for this page's paragraph essentials in a cold flow, so the query runs
 * only when the flow is collected, once per collection.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun ContentEditingModeHandler.detectTextBlockEssentialsFlow(): Flow<ContentEditingResult<List<TextBlockEssentials>>> {
    return flow<ContentEditingResult<List<TextBlockEssentials>>> {
        emit(handler.detectTextParagraphsEssentials(pageIndex))
    }
}
