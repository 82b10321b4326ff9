/*
 * Describes one native content-editing command. The typed inputParameters are encoded to JSON
 * through inputSerializer with the shared ContentEditingJson settings. execute then sends that
 * JSON with nativeCommand to NativeContentEditor.executeCommand. convertNativeResult decodes the
 * native result with resultConverter.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

internal abstract class ContentEditingCommand<InputType, ResultType> {

    /** Extra text describing this command's execution; subclasses can override it. */
    open val additionalLogOutputForExecution = ""

    abstract val nativeCommand: NativeContentEditingCommand
    abstract val inputSerializer: SerializationStrategy<InputType>
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    abstract val inputParameters: InputType

    fun execute(editor: NativeContentEditor): NativeContentEditingResult {
        return editor.executeCommand(nativeCommand, inputParametersJSON)
    }

    /**
     * With the default converter, this throws PSPDFKitException when the native result has an
     * error or null or empty JSON.
     */
    fun convertNativeResult(nativeResult: NativeContentEditingResult): ResultType {
        return resultConverter.convertJSONResult(nativeResult)
    }

    /**
     * A new converter is built on each read, wired to onResultConverted so subclasses see every
     * decoded result together with its native result.
     */
    open val resultConverter: ContentEditingResultConverter<ResultType>
        get() = ContentEditingResultConverter(resultDeserializer, this::onResultConverted)

    /**
     * This is recomputed on every read, so it encodes inputParameters as they are at that moment.
     */
    val inputParametersJSON: String
        get() = ContentEditingJson.json.encodeToString(
            inputSerializer,
            inputParameters
        )

    open fun onResultConverted(result: ResultType, nativeResult: NativeContentEditingResult) {
    }
}
