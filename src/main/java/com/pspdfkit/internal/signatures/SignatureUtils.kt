/*
 * Converts signing data between the public SDK types and their native JNI counterparts, in both
 * directions. Certificates are parsed from their encoded bytes by one private helper, and the
 * public single and list variants wrap it with an empty-result check. Metadata conversion builds a
 * native appearance first, falling back to a default-built SignatureAppearance, then copies over
 * only the optional fields that are non-null. Native certificates, keys and timestamps are turned
 * back into SDK data classes, with null handled at each step. A bounding-box helper for point
 * lines and a reverse lookup of a signer's key in SignatureManager complete the set.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.core.convertBiometricSignatureDataToNative
import com.pspdfkit.internal.core.hashAlgorithmToNativeHashAlgorithm
import com.pspdfkit.internal.core.signatureImageToNativeAnnotationAppearanceStream
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDigitalSignatureType
import com.pspdfkit.internal.jni.NativePublicKey
import com.pspdfkit.internal.jni.NativeSignatureAppearance
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode
import com.pspdfkit.internal.jni.NativeTimestampInformation
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.jni.NativeX509ParseOptions
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureAppearance
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.X509CertificateData
import com.pspdfkit.signatures.signers.Signer
import com.pspdfkit.signatures.timestamp.TimestampInformation
import java.io.IOException
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet

/**
 * One-to-one mapping over an exhaustive when, so adding a mode to SignatureAppearanceMode stops
 * compilation until it is mapped here.
 */
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
internal fun appearanceModeToNativeAppearanceMode(signatureAppearanceMode: SignatureAppearance.SignatureAppearanceMode): NativeSignatureAppearanceMode =
    when (signatureAppearanceMode) {
        SignatureAppearance.SignatureAppearanceMode.DESCRIPTION_ONLY -> NativeSignatureAppearanceMode.DESCRIPTION_ONLY
        SignatureAppearance.SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION -> NativeSignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION
        SignatureAppearance.SignatureAppearanceMode.SIGNATURE_ONLY -> NativeSignatureAppearanceMode.SIGNATURE_ONLY
    }

/**
 * Native parsing can return several certificates for one input; only the first is kept, and an
 * empty result becomes a CertificateEncodingException.
 */
@Throws(CertificateEncodingException::class)
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
fun certificateToNativeCertificate(certificate: X509Certificate, allowCACertificates: Boolean): NativeX509Certificate =
    certificateToNativeList(certificate, allowCACertificates).let {
        if (it.isEmpty()) {
            throw CertificateEncodingException("Couldn't convert certificate!")
        }
        it[0]
    }

/**
 * Passes the certificate's encoded bytes and sets ALLOWCACERTIFICATES only when the caller asks
 * for it; otherwise the option set is empty.
 */
@Suppress("SameParameterValue", "KotlinJniExternalFunctionCheck")
private fun certificateToNativeList(certificate: X509Certificate, allowCACertificates: Boolean): MutableList<NativeX509Certificate> =
    NativeX509Certificate.createFromData(
        certificate.encoded,
        if (allowCACertificates) {
            EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES)
        } else {
            EnumSet.noneOf(NativeX509ParseOptions::class.java)
        },
    )

/**
 * Concatenates the parse results in input order. A certificate that yields nothing is passed over
 * silently, so the exception fires only when the combined result is empty, and that includes an
 * empty input list.
 */
@Throws(CertificateEncodingException::class)
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
fun certificatesToNativeCertificates(certificates: List<X509Certificate>, allowCACertificates: Boolean): List<NativeX509Certificate> =
    mutableListOf<NativeX509Certificate>().let { listToReturn ->
        certificates.forEach { certificate ->
            listToReturn.addAll(
                certificateToNativeList(
                    certificate,
                    allowCACertificates,
                ),
            )
        }

        if (listToReturn.isEmpty()) {
            throw CertificateEncodingException("Couldn't convert certificates!")
        }
        listToReturn
    }

/**
 * The box is anchored at the origin: only maximum coordinates are tracked, both starting at 0, so
 * points with negative coordinates never extend it.
 */
fun getBoundingBoxFromLines(lines: List<List<PointF>>): RectF {
    val boundingBox: RectF = if (lines.isNotEmpty()) {
        var maxX = 0.0f
        var maxY = 0.0f

        for (line in lines) {
            for (pointF in line) {
                if (pointF.x > maxX) {
                    maxX = pointF.x
                }

                if (pointF.y > maxY) {
                    maxY = pointF.y
                }
            }
        }

        // top receives maxY and bottom receives 0; for lines [[(2,3),(5,1)]] this gives
        // RectF(0,3,5,0), with width() 5 and height() −3.
        RectF(0.0f, maxY, maxX, 0.0f)
    } else {
        RectF()
    }
    // Guarantees a non-zero extent on each axis. Empty input yields RectF() and becomes
    // RectF(0,1,1,0), and points that all have x ≤ 0 get right = 1.
    if (boundingBox.width() == 0.0f) {
        boundingBox.right = 1.0f
    }
    if (boundingBox.height() == 0.0f) {
        boundingBox.top = 1.0f
    }
    return boundingBox
}

/**
 * Linear scan comparing by identity (===) rather than equals, returning the first matching key, or
 * null when this exact instance isn't registered.
 */
fun getIdentifierForSigner(signer: Signer): String? {
    for ((key, value) in SignatureManager.getSigners()) {
        if (value === signer) {
            return key
        }
    }
    return null
}

@Throws(IOException::class)
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
fun metadataToNativeMetadata(context: Context, digitalSignatureMetadata: DigitalSignatureMetadata): NativeDigitalSignatureMetadata =
    NativeDigitalSignatureMetadata.create().apply {
        // Convert signature appearance to native.
        val signatureAppearance = digitalSignatureMetadata.signatureAppearance ?: SignatureAppearance.Builder().build()
        val appearance = NativeSignatureAppearance.create(appearanceModeToNativeAppearanceMode(signatureAppearance.signatureAppearanceMode))
        appearance.setReuseExistingSignatureAppearanceStream(signatureAppearance.reuseExistingSignatureAppearanceStream())
        appearance.setShowSignatureReason(signatureAppearance.showSignatureReason())
        appearance.setShowSignDate(signatureAppearance.showSignDate())
        appearance.setShowSignerName(signatureAppearance.showSignerName())
        appearance.setShowWatermark(signatureAppearance.showWatermark())
        signatureAppearance.signatureGraphic?.let {
            appearance.setSignatureGraphic(signatureImageToNativeAnnotationAppearanceStream(context, it))
        }
        signatureAppearance.signatureWatermark?.let {
            appearance.setSignatureWatermark(signatureImageToNativeAnnotationAppearanceStream(context, it))
        }
        // The fully configured appearance is attached before the scalar metadata fields are set.
        setAppearance(appearance)

        // Each optional field is set on the native object only when present; null fields leave it
        // untouched. estimatedSize is narrowed with toInt().
        digitalSignatureMetadata.estimatedSize?.let { setEstimatedSize(it.toInt()) }
        digitalSignatureMetadata.hashAlgorithm?.let { setHashAlgorithm(it.hashAlgorithmToNativeHashAlgorithm()) }
        digitalSignatureMetadata.reason?.let { setReason(it) }
        digitalSignatureMetadata.location?.let { setLocation(it) }

        digitalSignatureMetadata.biometricData?.let { signatureBiometricData ->
            setBiometricProperties(signatureBiometricData.convertBiometricSignatureDataToNative())
        }
    }

/**
 * A null receiver yields null; otherwise it yields a PublicKey built from the native scheme and
 * key length.
 */
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
internal fun NativePublicKey?.nativePublicKeyPublicKey() = this?.let { PublicKey(it.publicKeyScheme(), it.keyLength()) }

/**
 * A null receiver yields null; otherwise the signing certificate is converted with the function
 * below and paired with the trusted date.
 */
internal fun NativeTimestampInformation?.nativeTimestampInfoToTimestampInfo(): TimestampInformation? {
    if (this == null) {
        return null
    }
    return TimestampInformation(nativeX509CertificateToX509CertificateData(signingCertificate), trustedDate)
}

/**
 * The public key may come through as null via the nullable extension above; serialNumber is
 * wrapped with the String constructor, and the other fields are copied as they are.
 */
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
internal fun nativeX509CertificateToX509CertificateData(nativeX509Certificate: NativeX509Certificate): X509CertificateData =
    X509CertificateData(
        nativeX509Certificate.publicKey.nativePublicKeyPublicKey(),
        nativeX509Certificate.issuerCN,
        nativeX509Certificate.issuerDN,
        nativeX509Certificate.subjectCN,
        nativeX509Certificate.subjectDN,
        String(nativeX509Certificate.serialNumber),
        nativeX509Certificate.isSelfSigned,
        nativeX509Certificate.isCACertificate,
        nativeX509Certificate.validFrom,
        nativeX509Certificate.validUntil,
    )

/**
 * Exhaustive mapping of the two signature types, so a new DigitalSignatureType needs a branch
 * here.
 */
@Suppress("KotlinJniMissingFunction", "KotlinJniExternalFunctionCheck")
internal fun DigitalSignatureType.typeToNativeType(): NativeDigitalSignatureType =
    when (this) {
        DigitalSignatureType.CADES -> NativeDigitalSignatureType.CADES
        DigitalSignatureType.BASIC -> NativeDigitalSignatureType.BASIC
    }
