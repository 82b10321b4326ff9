package com.pspdfkit.signatures

import com.pspdfkit.signatures.timestamp.TimestampData

/**
 * What goes into a digital signature besides the signature itself. Null values leave the engine's
 * defaults; [estimatedSize] is the number of bytes reserved in the document for the signature.
 */
class DigitalSignatureMetadata(
    val signatureAppearance: SignatureAppearance? = null,
    val estimatedSize: Long? = null,
    val hashAlgorithm: HashAlgorithm? = null,
    val reason: String? = null,
    val location: String? = null,
    val biometricData: BiometricSignatureData? = null,
    val timestampData: TimestampData? = null,
)
