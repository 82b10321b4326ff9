package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/** Lays the text block out again with an earlier [restoredState], e.g. when an alignment or spacing change is undone. */
internal class Restore(textBlock: TextBlock, size: Size?, private val restoredState: ExternalControlState) :
    Layout(textBlock, size, currentState = restoredState) {

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.state.anchor = restoredState.anchor
        textBlock.state.maxWidth = restoredState.maxWidth
        textBlock.state.alignment = restoredState.alignment
        textBlock.state.lineSpacingFactor = restoredState.lineSpacingFactor
        super.onResultConverted(result, nativeResult)
    }
}
