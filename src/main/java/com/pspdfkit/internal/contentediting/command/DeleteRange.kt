/*
 * Sends the delete-range command with the block's id, a copy of its layout state and the clusters
 * to drop. As with every ContentEditingCommandReturningUpdateInfo, the answer is the block's new
 * UpdateInfo.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Deletes the clusters [range] of the text block. */
internal class DeleteRange(textBlock: TextBlock, size: Size?, range: ClusterRange) :
    ContentEditingCommandReturningUpdateInfo<DeleteRange.Input>(textBlock, size) {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.DELETE_RANGE

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * Serialized with these property names as keys; the range goes over as its begin and end
     * clusters.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val range: ClusterRange,
    )

    /**
     * The range is passed on as given, so it must fit the clusters of the block as the engine last
     * laid it out.
     */
    override val inputParameters: Input = Input(textBlock.id, textBlock.externalControlState, range)
}
