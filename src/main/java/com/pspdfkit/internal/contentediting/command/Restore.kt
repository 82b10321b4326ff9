/*
 * Reuses the layout command to bring a block back to an earlier state and content version, then
 * copies that state into the block once the engine has answered.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/**
 * Lays the text block out again with an earlier [restoredState], its content put back to the version of the block's
 * update info (an undo or redo of a content change sets the update info to the one it returns to).
 */
internal class Restore(textBlock: TextBlock, size: Size?, private val restoredState: ExternalControlState) :
    Layout(textBlock, size, currentState = restoredState, version = textBlock.updateInfo.version) {

    /**
     * state is a val, so the restored values are copied field by field into the block's existing
     * state object.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.state.anchor = restoredState.anchor
        textBlock.state.maxWidth = restoredState.maxWidth
        textBlock.state.alignment = restoredState.alignment
        textBlock.state.lineSpacingFactor = restoredState.lineSpacingFactor
        // The base handling runs after the state is restored, so anything it derives from the
        // block's state sees the restored values.
        super.onResultConverted(result, nativeResult)
    }
}
