/*
 * Converts a native text block result into a map of text blocks keyed by id and stores it in the
 * handler's textBlocks.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun ContentEditingModeHandler.parseTextBlockDetails(
    pageSize: Size,
    nativeContentEditingResult: NativeContentEditingResult,
) {
    // Conversion runs on Dispatchers.Default through flowOn, and the catch placed after it logs
    // any conversion failure and leaves textBlocks unchanged. Because modifiedTextBlocks is added
    // last, its entries replace parsed blocks that have the same id.
    flow {
        emit(
            GetTextBlocks.getFullResultConverter(pageSize)
                .convertJSONResult(nativeContentEditingResult)
                .associateByTo(HashMap()) { it.id },
        )
    }.flowOn(Dispatchers.Default)
        .catch {
            PdfLog.e("PSPDFKit.ContentEditing", "parseTextBlockDetails($pageIndex)", it)
        }.collect { textBlocks = it + modifiedTextBlocks }
}
