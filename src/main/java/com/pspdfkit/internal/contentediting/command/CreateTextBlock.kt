/*
 * Asks the engine for a new text block on a page and reads the answer as a whole TextBlock. Only
 * the page index is sent; the page size stays on the command and is used to place the block's rect
 * once the answer is converted.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Creates an empty text block on the page with the given [pageIndex], of a page of [pageSize]. */
internal class CreateTextBlock(pageIndex: Int, private val pageSize: Size) : ContentEditingCommand<CreateTextBlock.Input, TextBlock>() {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.CREATE_TEXT_BLOCK

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The answer is read as a complete TextBlock rather than only update info, since the block did
     * not exist before.
     */
    override val resultDeserializer: KSerializer<TextBlock> = TextBlock.serializer()

    @Serializable
    class Input(val pageIndex: Int)

    override val inputParameters: Input = Input(pageIndex)

    override fun onResultConverted(result: TextBlock, nativeResult: NativeContentEditingResult) {
        // Hands the block its own update info again, so that setNewUpdateInfo works out its page
        // rect from the engine's coordinates and the block's state.
        result.setNewUpdateInfo(result.updateInfo, pageSize)
    }
}
