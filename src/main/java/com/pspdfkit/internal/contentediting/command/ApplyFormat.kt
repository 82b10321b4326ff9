/*
 * Builds the input of the apply-format command, which the shared base sends to the engine; the
 * answer is read as the block's new UpdateInfo.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Gives the selected clusters of the text block the style [styleInfo]. */
internal class ApplyFormat(textBlock: TextBlock, size: Size?, styleInfo: StyleInfo) :
    ContentEditingCommandReturningUpdateInfo<ApplyFormat.Input>(textBlock, size) {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.APPLY_FORMAT

    /**
     * The serializer turns Input into the JSON the engine reads. Property names are the JSON keys,
     * so renaming one changes what the engine receives.
     */
    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The id needs UUIDSerializer because kotlinx.serialization has no built-in serializer for
     * java.util.UUID.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val styleInfo: StyleInfo,
    )

    /**
     * externalControlState is a copy of the block's state, so later changes to the block don't
     * alter this input.
     */
    override val inputParameters: Input = Input(textBlock.id, textBlock.externalControlState, styleInfo)
}
