/*
 * Lists the text blocks the engine holds for one page. The same native answer can be read two
 * ways. The command's own deserializer reads each block as essentials. The companion's converter
 * reads the same answer as full TextBlocks and places each one on the page.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResultConverter
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Gets the text blocks of the page with the given [pageIndex]. Its result is read as essentials; the
 * converter from [getFullResultConverter] reads the same result as whole text blocks on a page of [pageSize].
 */
internal open class GetTextBlocks(pageIndex: Int, val pageSize: Size) :
    ContentEditingCommand<GetTextBlocks.Input, List<TextBlockEssentials>>() {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.GET_TEXT_BLOCKS

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * One essentials entry per block; ContentEditorImpl records each entry's page from this list.
     */
    override val resultDeserializer: KSerializer<List<TextBlockEssentials>> = ListSerializer(TextBlockEssentials.serializer())

    @Serializable
    class Input(val pageIndex: Int)

    /**
     * Only the index is sent; pageSize stays on the command for whoever reads the result in full.
     */
    override val inputParameters: Input = Input(pageIndex)

    /**
     * Each call builds a new converter. Its callback runs setNewUpdateInfo with the given page
     * size on every block, which fills in the page rects that the essentials reading never
     * computes.
     */
    companion object {
        /** Reads a result of this command as whole text blocks, with their rects on a page of [pageSize]. */
        fun getFullResultConverter(pageSize: Size): ContentEditingResultConverter<List<TextBlock>> =
            ContentEditingResultConverter(ListSerializer(TextBlock.serializer())) { textBlocks, _ ->
                textBlocks.forEach { it.setNewUpdateInfo(it.updateInfo, pageSize) }
            }
    }
}
