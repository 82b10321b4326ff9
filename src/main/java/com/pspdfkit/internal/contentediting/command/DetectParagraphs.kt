package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size

/**
 * Detects paragraphs and their corresponding text layouts for the specified page.
 */
internal class DetectParagraphs(pageIndex: Int, pageSize: Size) : GetTextBlocks(pageIndex, pageSize) {
    /**
     * Reuses the text block retrieval of GetTextBlocks and changes only which native command is
     * sent.
     */
    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.DETECT_PARAGRAPHS
}
