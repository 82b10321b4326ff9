/*
 * Pairs a decoded result with its native result; success means the native result has no error.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class ContentEditingResult<T>(val convertedJSONResult: T, val nativeResult: NativeContentEditingResult) {

    val isSuccess: Boolean
        get() = nativeResult.error == null

    val isError: Boolean
        get() = !isSuccess
}
