package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/**
 * Content editing command which updates the content rectangle of a text block so that it has width equal to the [newWidth].
 * The resulting maximum width is never smaller than the widest character of the text block; a null [newWidth] counts as 0.
 */
internal class SetTextBlockWidth(
    textBlock: TextBlock,
    startingTap: Size,
    val newWidth: Float?,
) : Layout(textBlock, startingTap, currentState = textBlock.getModifiedExternalControlState(newWidth)) {

    /**
     * The width is clamped before the base class runs so that any later use of the state already
     * sees the final maximum width, never narrower than one character.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.state.maxWidth = maxOf(newWidth ?: 0f, result.maxCharWidth)
        super.onResultConverted(result, nativeResult)
    }
}
