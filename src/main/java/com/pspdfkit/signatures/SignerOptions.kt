package com.pspdfkit.signatures

import android.net.Uri
import com.pspdfkit.forms.SignatureFormField
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * What a signature form field is signed with and where the signed document goes. Without
 * [certificates] the chain of [privateKeyEntry] is used; [privateKey] is used before the key of
 * [privateKeyEntry]. [enableLtv] adds revocation data for long-term validation to CAdES signatures.
 */
class SignerOptions(
    val signatureFormField: SignatureFormField,
    val outputFile: Uri,
    val certificates: List<X509Certificate> = emptyList(),
    val privateKey: PrivateKey? = null,
    val privateKeyEntry: KeyStore.PrivateKeyEntry? = null,
    val metadata: DigitalSignatureMetadata? = null,
    val enableLtv: Boolean = false,
)
