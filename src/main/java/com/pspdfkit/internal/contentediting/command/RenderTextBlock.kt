/*
 * Builds the JSON input for rendering one block. ContentEditorImpl does not run it through
 * execute; it passes this input and a bitmap straight to the native editor, then converts the
 * answer with this command.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Draws the text block [textBlockId] into a bitmap whose top left corner is at ([left], [top]) of the page
 * view that [matrix] (3x3, PDF to view) maps to, on a page [pageHeight] high. The engine takes the bitmap
 * beside the input.
 */
internal class RenderTextBlock(textBlockId: UUID, matrix: FloatArray, pageHeight: Float, left: Float, top: Float) :
    ContentEditingCommand<RenderTextBlock.Input, RenderTextBlockResult>() {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.RENDER_TEXT_BLOCK

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The answer carries only the block's id; the caller attaches the bitmap after conversion.
     */
    override val resultDeserializer: KSerializer<RenderTextBlockResult> = RenderTextBlockResult.serializer()

    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val matrix: List<Float>,
        val pageHeight: Float,
        val left: Float,
        val top: Float,
    )

    /**
     * The 3x3 matrix goes over as a list of nine floats, in the row-by-row order that
     * Matrix.getValues fills them.
     */
    override val inputParameters: Input = Input(textBlockId, matrix.toList(), pageHeight, left, top)
}
