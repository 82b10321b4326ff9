/*
 * Base for commands that send the engine's layout command. It packs the block's id, a layout
 * state, and an optional cursor, selection and content version into one input. Subclasses choose
 * which of these to set through the constructor; Restore, for one, passes an earlier state and the
 * block's version. The answer is the block's new UpdateInfo.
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

/**
 * Lays the text block out anew with [currentState] (the block's own state if null), and places the
 * cursor at the cluster [cursor] or selects [selection] if one is given; with a [version] of the block's content
 * the block's content is first put back to that version.
 */
internal abstract class Layout(
    textBlock: TextBlock,
    size: Size?,
    cursor: Int? = null,
    selection: ClusterRange? = null,
    currentState: ExternalControlState? = null,
    version: Int? = null,
) : ContentEditingCommandReturningUpdateInfo<Layout.Input>(textBlock, size) {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.LAYOUT

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * cursor, selection and version default to null, so a subclass that sets none of them only
     * lays the block out again with the given state.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val cursor: Int? = null,
        val selection: ClusterRange? = null,
        val version: Int? = null,
    )

    /**
     * currentState takes precedence over the block's own state. Without it, a copy of the block's
     * state is sent. Cursor and selection are both sent as given, even when both are set.
     */
    override val inputParameters: Input = Input(
        textBlockId = textBlock.id,
        externalControlState = currentState ?: textBlock.externalControlState,
        cursor = cursor,
        selection = selection,
        version = version,
    )
}
