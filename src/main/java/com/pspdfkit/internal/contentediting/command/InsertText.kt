/*
 * Sends text to insert into a block, together with the block's id and a copy of its layout state;
 * the engine answers with the block's new UpdateInfo.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Inserts [text] at the cluster [cursor], or over the block's selection (at its cursor) if none is given. */
internal class InsertText(textBlock: TextBlock, size: Size?, text: String, cursor: Int? = null) :
    ContentEditingCommandReturningUpdateInfo<InsertText.Input>(textBlock, size) {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.INSERT_TEXT

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * Property names are the keys the engine reads; text goes over unchanged, whatever its length.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val text: String,
        val cursor: Int? = null,
    )

    /**
     * ContentEditorImpl passes its cluster argument straight into cursor, so a null there leaves
     * the position to the block's own cursor or selection.
     */
    override val inputParameters: Input = Input(textBlock.id, textBlock.externalControlState, text, cursor)
}
