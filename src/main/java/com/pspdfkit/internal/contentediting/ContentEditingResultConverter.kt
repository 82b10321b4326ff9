package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

/**
 * Converts the [NativeContentEditingResult] to [ResultType] by decoding its JSON with [resultDeserializer].
 *
 * [onResultConverted] is optional and is called right after the result has been converted.
 */
internal open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<ResultType>,
    private val onResultConverted: (result: ResultType, nativeResult: NativeContentEditingResult) -> Unit = { _, _ -> }
) {
    // Logs and throws on any native error, so no result is decoded once an error is present.
    fun checkError(result: NativeContentEditingResult) {
        // Check if the execution returned a JNI error
        result.error?.let { jniError ->
            PdfLog.e("PSPDFKit.ContentEditing", jniError.toString())
            throw PSPDFKitException(jniError.toString())
        }
    }

    // Both null and empty JSON count as failure; the message shows which one arrived.
    open fun checkJSONResult(result: NativeContentEditingResult): String {
        // Check if the execution returned a JSON result
        return result.jsonData?.takeIf { it.isNotEmpty() } ?: throw PSPDFKitException("ContentEditing - JSON response == ${result.jsonData}")
    }

    open fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType {
        // The error check must run first, since a failed execution may carry no usable JSON.
        checkError(nativeResult)
        // The callback only sees results that decoded without throwing.
        return ContentEditingJson.json.decodeFromString(resultDeserializer, checkJSONResult(nativeResult)).also { r ->
            onResultConverted(r, nativeResult)
        }
    }
}
