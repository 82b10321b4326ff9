/*
 * Converts the SDK's signature data into the engine's types: biometric readings, hash algorithms
 * and the image of a signature graphic. Each converter maps one value directly and keeps no state.
 */
package com.pspdfkit.internal.core

import android.content.Context
import com.pspdfkit.internal.jni.NativeAnnotationAppearanceStream
import com.pspdfkit.internal.jni.NativeHashAlgorithm
import com.pspdfkit.internal.jni.NativeSignatureBiometricProperties
import com.pspdfkit.internal.jni.NativeSignatureInputMethod
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.HashAlgorithm
import com.pspdfkit.signatures.SignatureAppearance
import java.io.IOException

/**
 * The point lists are copied into new ArrayLists, and a null list stays null.
 */
internal fun BiometricSignatureData.convertBiometricSignatureDataToNative(): NativeSignatureBiometricProperties =
    NativeSignatureBiometricProperties(
        pressurePoints?.let { ArrayList(it) },
        timePoints?.let { ArrayList(it) },
        touchRadius,
        when (inputMethod) {
            // Input methods map one to one; a missing input method stays null for the engine.
            BiometricSignatureData.InputMethod.FINGER -> NativeSignatureInputMethod.FINGER
            BiometricSignatureData.InputMethod.STYLUS -> NativeSignatureInputMethod.STYLUS
            BiometricSignatureData.InputMethod.MOUSE -> NativeSignatureInputMethod.MOUSE
            null -> null
        },
    )

/**
 * Every SDK algorithm has an engine counterpart, and SHA160 becomes the engine's SHA1.
 */
internal fun HashAlgorithm.hashAlgorithmToNativeHashAlgorithm(): NativeHashAlgorithm =
    when (this) {
        HashAlgorithm.MD5 -> NativeHashAlgorithm.MD5
        HashAlgorithm.SHA160 -> NativeHashAlgorithm.SHA1
        HashAlgorithm.SHA224 -> NativeHashAlgorithm.SHA224
        HashAlgorithm.SHA256 -> NativeHashAlgorithm.SHA256
        HashAlgorithm.SHA384 -> NativeHashAlgorithm.SHA384
        HashAlgorithm.SHA512 -> NativeHashAlgorithm.SHA512
    }

/** The image of the graphic, read through the context's content resolver. */
@Throws(IOException::class)
internal fun signatureImageToNativeAnnotationAppearanceStream(
    context: Context,
    image: SignatureAppearance.SignatureGraphic,
): NativeAnnotationAppearanceStream {
    // use closes the stream after the whole graphic is read into memory. A null stream from the
    // resolver becomes an IOException that names the URI.
    val data = context.contentResolver.openInputStream(image.uri)?.use { it.readBytes() }
        ?: throw IOException("Can't read the signature graphic at ${image.uri}")
    return NativeAnnotationAppearanceStream(data)
}
