/*
 * Runs a layout with only a block index and cluster range, then refreshes the text block's style
 * from the returned update info.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class SetSelection(textBlock: TextBlock, block: Int?, range: ClusterRange?) :
    Layout(textBlock, null, block, range) {

    /**
     * Skips the inherited Layout handling and only updates the style.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.updateStyle(info = result)
    }
}
