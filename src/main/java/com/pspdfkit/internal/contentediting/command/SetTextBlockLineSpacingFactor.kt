/*
 * Lays out a text block using control state modified with the new line spacing factor, then stores
 * that factor in the block's own state before the inherited Layout result handling.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockLineSpacingFactor(
    textBlock: TextBlock,
    size: Size?,
    newFactor: Float?,
) : Layout(
    textBlock,
    size,
    null,
    null,
    textBlock.getModifiedExternalControlState(lineSpacingFactor = newFactor),
) {

    val newFactor = newFactor

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // Runs before the Layout handling; a null factor is stored as is.
        textBlock.state.lineSpacingFactor = newFactor

        super.onResultConverted(result, nativeResult)
    }
}
