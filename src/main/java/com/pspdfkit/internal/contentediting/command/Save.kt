/*
 * The save command sends an empty input and expects no value back, so its only outcome is success
 * or the converter's failure.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/** Writes the edited text blocks into the document. */
internal class Save : ContentEditingCommand<Save.Input, Unit>() {

    override val nativeCommand: NativeContentEditingCommand = NativeContentEditingCommand.SAVE

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * Unit's serializer reads the answer as carrying no value.
     */
    override val resultDeserializer: KSerializer<Unit> = Unit.serializer()

    /**
     * With no properties, this serializes to an empty JSON object.
     */
    @Serializable
    class Input

    override val inputParameters: Input = Input()
}
