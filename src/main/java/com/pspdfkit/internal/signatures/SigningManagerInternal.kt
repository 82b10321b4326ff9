/*
 * Signs a PDF signature form field and writes the result to the output file, first checking that
 * the license includes digital signatures. The work runs in a coroutine on the main dispatcher and
 * moves certificate revocation lookups, custom signing and timestamping onto the default
 * dispatcher. A native signer object is used in a fixed order: prepareSignature, then
 * getDataToSign, then finishSignature, all with the same field name and output data provider. An
 * exception thrown at any step reaches onFailure; onSuccess runs only after finishSignature
 * reports no error.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * @suppress
 */
internal object SigningManagerInternal {

    /**
     * Name of the file created in the app cache directory that holds the timestamp request before
     * it is sent.
     */
    private const val tempFileName = "timestamp_request.tsq"

    /**
     * Throws InvalidPSPDFKitLicenseException when the license lacks digital signatures. In
     * signDocument this reaches onFailure.
     */
    internal fun checkDigitalSignatureLicense() {
        val modules = Modules.getFeatures()
        val hasDigitalSignatureInstalled = modules.hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)
        if (!hasDigitalSignatureInstalled) {
            throw InvalidPSPDFKitLicenseException("Signing form fields requires digital signature feature in your license!")
        }
    }

    /**
     * Returns at once; the signing outcome arrives later through onSuccess or onFailure, which are
     * called from a coroutine on the main dispatcher.
     */
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        signatureType: DigitalSignatureType,
        customSigning: CustomSigningFunction?,
        onFailure: OnFailureCallback,
        onSuccess: () -> Unit
    ) {
        // A license failure is reported through onFailure rather than thrown to the caller.
        try {
            checkDigitalSignatureLicense()
        } catch (e: InvalidPSPDFKitLicenseException) {
            onFailure.invoke(e)
            return
        }
        // Only reached when the license check passed, so signLicensedDocument itself does not
        // check the license.
        signLicensedDocument(context, signerOptions, signatureType, customSigning, onFailure, onSuccess)
    }

    /** The signing of [signDocument], once the license allowed it. */
    internal fun signLicensedDocument(
        context: Context,
        signerOptions: SignerOptions,
        signatureType: DigitalSignatureType,
        customSigning: CustomSigningFunction?,
        onFailure: OnFailureCallback,
        onSuccess: () -> Unit
    ) {
        // A new scope is created on every call, and each await below resumes on the main
        // dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                var certificates = signerOptions.certificates
                // Certificates given in the options win; the private key entry's certificate chain
                // is used only when that list is empty, and having neither ends in a
                // RuntimeException.
                if (certificates.isEmpty()) {
                    if (signerOptions.privateKeyEntry != null) {
                        certificates = signerOptions.privateKeyEntry!!.getX509Certificates()
                            ?: throw RuntimeException("please provide either X509Certificate list or private key to proceed")
                    } else {
                        throw RuntimeException("please provide either X509Certificate list or private key to proceed")
                    }
                }
                val nativeCertificates = certificatesToNativeCertificates(certificates.toArrayList(), true)
                // The CA certificates are used only for the long-term validation step below.
                val caCertificates = nativeCertificates.filter {
                    it.isCACertificate
                }
                // When no metadata is given, a default DigitalSignatureMetadata is converted
                // instead, and the signature type always overrides its type.
                val metadata = metadataToNativeMetadata(context, signerOptions.metadata ?: DigitalSignatureMetadata())
                metadata.type = signatureType.typeToNativeType()
                if (signerOptions.enableLtv) {
                    // Revocation data is gathered only for CAdES signatures with at least one CA
                    // certificate; otherwise enableLtv leaves the metadata unchanged.
                    if (caCertificates.isNotEmpty() && signatureType == DigitalSignatureType.CADES) {
                        // The key store is filled with the CA certificates and then passed, with
                        // all signing certificates, to the revocation lookup.
                        metadata.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
                        metadata.trustedKeyStore.addCertificates(caCertificates.toArrayList())
                        metadata.httpRevocationResponses =
                            CoroutineScope(Dispatchers.Default).async {
                                generateCertificateRevocationResponses(
                                    signerOptions.signatureFormField.signatureInfo.document.asInternalDocument().nativeDocument,
                                    nativeCertificates,
                                    metadata.trustedKeyStore
                                )
                            }.await()
                    }
                }
                // Create a PDF signer object.
                val pdfSignerResult = NativeDigitalSignatureCreator.create(
                    nativeCertificates.toArrayList(),
                    metadata
                )

                // Handle error in case of creation failure.
                if (pdfSignerResult.hasError) {
                    throw RuntimeException(pdfSignerResult.error?.errorMessage)
                }

                val pdfSigner = pdfSignerResult.value
                    ?: return@launch
                // The same shim over the output file is passed to prepareSignature, getDataToSign
                // and finishSignature.
                val dataProviderShim = DataProviderShim(ContentResolverDataProvider(signerOptions.outputFile))
                val nativeSignatureFormField = signerOptions.signatureFormField.internal.nativeFormField

                // Prepare the PDF signing (reserve space for signature).
                val signatureResult = pdfSigner.prepareSignature(
                    nativeSignatureFormField,
                    dataProviderShim
                )
                if (signatureResult.hasError) { // Handle error.
                    throw RuntimeException(signatureResult.error?.errorMessage)
                }
                // Get the bytes that will be signed.
                val dataToSignResult = pdfSigner.getDataToSign(nativeSignatureFormField.name,
                    dataProviderShim)

                if (dataToSignResult.hasError) { // Handle error.
                    throw RuntimeException(dataToSignResult.error?.errorMessage)
                }
                val dataToSign = dataToSignResult.value ?: throw RuntimeException("Data to sign is null")
                // The hash algorithm comes from the signer options returned with the data to sign,
                // not from the signerOptions argument.
                val hashAlgorithm = dataToSign.signerOptions.hashAlgorithm.name
                var signature: ByteArray?
                signature = if (customSigning != null) {
                    // The custom function runs off the main thread; if it returns null, signing
                    // falls back to the local private key below.
                    CoroutineScope(Dispatchers.Default).async {
                        customSigning.invoke(dataToSign.data, hashAlgorithm)
                    }.await()
                } else {
                    null
                }
                // Without a custom signature, sign the data locally with the private key.
                if (signature == null) {
                    signature = try {
                        // A directly supplied private key takes precedence over the key in
                        // privateKeyEntry.
                        var key = signerOptions.privateKey
                        if (key == null && signerOptions.privateKeyEntry != null) {
                            key = signerOptions.privateKeyEntry!!.privateKey
                        }
                        if (key == null) {
                            throw RuntimeException("Private key in needed for signing")
                        } else {
                            // The algorithm name joins the hash name and the key algorithm, so a
                            // hash named SHA256 with an RSA key would request SHA256withRSA.
                            val signInstance = java.security.Signature.getInstance(hashAlgorithm + "with" + key.algorithm)
                            signInstance.initSign(key)
                            signInstance.update(dataToSign.data)
                            signInstance.sign()
                        }
                    } catch (e: NoSuchAlgorithmException) {
                        throw RuntimeException("No appropriate signature algorithm available.", e)
                    } catch (e: java.security.SignatureException) {
                        throw RuntimeException("Error while signing data.", e)
                    } catch (e: InvalidKeyException) {
                        throw RuntimeException("Error accessing private key.", e)
                    }
                }
                // A timestamp is requested only when the metadata carries timestamp data;
                // otherwise the token stays null.
                var timestampToken: ByteArray? = CoroutineScope(Dispatchers.Default).async {
                    if (signerOptions.metadata?.timestampData != null) {
                        // The request is built from the signature bytes, so it is made after the
                        // signature exists.
                        val request = signerOptions.metadata!!.timestampData!!.generateTimestampRequest(signature)
                        // The request is written to a file in the cache directory, and that file
                        // is what the network call sends.
                        val file = tempFileName.generateTempFile(context.cacheDir)
                        request.writeRequestDataOnTempFile(file)
                        val response = request.executeNetworkCall(file)
                        // The response body is Base64-encoded into a string and passed with the
                        // HTTP status code to build the token.
                        val tokenResult = request.deserializeTimestampToken(response.code, Base64.encode(response.body?.bytes(), Base64.DEFAULT).decodeToString())
                        if (tokenResult.hasError) {
                            throw RuntimeException(tokenResult.error?.errorMessage)
                        }
                        return@async tokenResult.value
                    } else return@async null
                }.await()
                // The PKCS#7 container combines the raw signature, the signed data, the
                // certificate list, the optional timestamp token and the hash algorithm.
                val pkcs7CreationResult = NativePKCS7Creator.createSignature(
                    signatureType.typeToNativeType(),
                    signature,
                    dataToSign.data,
                    nativeCertificates.toArrayList(),
                    timestampToken,
                    dataToSign.signerOptions.hashAlgorithm
                )
                if (pkcs7CreationResult.hasError) {
                    throw RuntimeException(pkcs7CreationResult.error?.errorMessage)
                }
                val protocol7signature = pkcs7CreationResult.value ?: return@launch
                // Writes the container into the space reserved for this field by prepareSignature.
                val finishSignatureResult = pdfSigner.finishSignature(
                    nativeSignatureFormField.name,
                    protocol7signature, dataProviderShim)
                if (finishSignatureResult.hasError) {
                    throw RuntimeException(finishSignatureResult.error?.errorMessage)
                }
                onSuccess()
            } catch (e: Exception) {
                onFailure.invoke(e)
            }
        }
    }
}
