package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockAlignment(textBlock: TextBlock, size: Size?, newAlignment: Alignment) :
    Layout(textBlock, size, null, null, textBlock.getModifiedExternalControlState(alignment = newAlignment).apply {
        // The engine lays the block out from the moved anchor too, and keeps it for saving.
        anchor = Vec2(x = movedAnchorX(textBlock, newAlignment), y = anchor.y)
    }) {

    val newAlignment = newAlignment

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        val x = movedAnchorX(textBlock, newAlignment)
        // Reassigns the anchor only when the x value actually changed.
        if (x != textBlock.state.anchor.x) {
            textBlock.state.anchor = Vec2(x = x, y = textBlock.state.anchor.y)
        }
        textBlock.state.alignment = newAlignment

        // The block state is updated before super runs, so the base handling sees the new
        // alignment and anchor.
        super.onResultConverted(result, nativeResult)
    }

    private companion object {
        /** Where the anchor moves so that the block keeps its position when the alignment changes. */
        fun movedAnchorX(textBlock: TextBlock, newAlignment: Alignment): Float {
            var x = textBlock.state.anchor.x
            // The anchor shift depends on the old alignment, so it must run before state.alignment is
            // overwritten in onResultConverted.
            when (textBlock.state.alignment) {
                Alignment.CENTER -> when (newAlignment) {
                    // Example: with a page rect 200 wide, CENTER to END moves the anchor right by 100,
                    // and END to BEGIN moves it left by 200.
                    Alignment.END -> x += textBlock.pageRect.pageRect.width() / 2
                    // JUSTIFIED is treated like BEGIN, so switching between those two never moves the
                    // anchor.
                    Alignment.JUSTIFIED, Alignment.BEGIN -> x -= textBlock.pageRect.pageRect.width() / 2
                    else -> {}
                }
                Alignment.END -> when (newAlignment) {
                    Alignment.CENTER -> x -= textBlock.pageRect.pageRect.width() / 2
                    Alignment.JUSTIFIED, Alignment.BEGIN -> x -= textBlock.pageRect.pageRect.width()
                    else -> {}
                }
                Alignment.JUSTIFIED, Alignment.BEGIN -> when (newAlignment) {
                    Alignment.CENTER -> x += textBlock.pageRect.pageRect.width() / 2
                    Alignment.END -> x += textBlock.pageRect.pageRect.width()
                    else -> {}
                }
                else -> {}
            }
            return x
        }
    }
}
