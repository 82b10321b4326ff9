/*
 * Exercises digital signing against a local HTTP server that answers timestamp and OCSP paths and
 * records each request body. The tests check that the licence refuses signing before any file or
 * request is made. They run the signing steps by hand with a timestamp, embed OCSP answers for
 * LTV, and check how a timestamp error is handled. PDFBox reads the output files to check their
 * signature dictionaries, byte ranges and DSS entries.
 */
package com.pspdfkit.internal.signatures

import android.util.Base64
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.jni.Der
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.HashAlgorithm
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import com.pspdfkit.signatures.timestamp.TimestampData
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSStream
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.KeyStore
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class SigningTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server is closed after each test by stopAuthorities. url(path) gives its address for a
     * path, and requests(path) gives the bodies received there.
     */
    private val authorities = SigningAuthoritiesStandIn()
    private val keys = rsaKeys()

    @After
    fun stopAuthorities() = authorities.close()

    @Test
    fun signingIsRefusedWithoutTheDigitalSignaturesLicence() {
        val options = SignerOptions(
            signatureField(), outputUri(), listOf(certificate("Signer", keys)), keys.private,
            metadata = DigitalSignatureMetadata(timestampData = TimestampData(authorities.url("/tsa"))),
        )
        var failure: Exception? = null
        // The failure callback runs asynchronously, so the test waits on the main looper until it
        // arrives.
        SigningManagerInternal.signDocument(context, options, DigitalSignatureType.BASIC, null, { failure = it }, { error("signed without the licence") })
        idleMainUntil { failure != null }

        assertTrue(failure is InvalidPSPDFKitLicenseException)
        // The refusal comes before any work: no output file is written and no timestamp request is
        // sent.
        assertFalse(File(options.outputFile.path!!).exists() || authorities.requests("/tsa").isNotEmpty())
    }

    /** The steps of SigningManagerInternal.signDocument after its licence check, which the stand-in licence refuses. */
    @Test
    fun signsTheFieldWithATimestampBehindTheLicenceGate() {
        val entry = KeyStore.PrivateKeyEntry(keys.private, arrayOf(certificate("Signer", keys)))
        val options = SignerOptions(
            signatureField(), outputUri(), privateKeyEntry = entry,
            metadata = DigitalSignatureMetadata(hashAlgorithm = HashAlgorithm.SHA512, reason = "Approved", timestampData = TimestampData(authorities.url("/tsa"))),
        )
        // Passing true lets CA certificates into the native list.
        val certificates = certificatesToNativeCertificates(options.privateKeyEntry!!.getX509Certificates()!!, true)
        val metadata = metadataToNativeMetadata(context, options.metadata!!).apply { type = DigitalSignatureType.BASIC.typeToNativeType() }
        val signer = NativeDigitalSignatureCreator.create(ArrayList(certificates), metadata).value!!
        val shim = DataProviderShim(ContentResolverDataProvider(options.outputFile))
        val field = options.signatureFormField.internal.nativeFormField
        // prepareSignature writes the document with room for the signature through the shim.
        // getDataToSign then returns the bytes to sign along with the effective signer options.
        assertFalse(signer.prepareSignature(field, shim).hasError)
        val dataToSign = signer.getDataToSign(field.name, shim).value!!
        val hashAlgorithm = dataToSign.signerOptions.hashAlgorithm.name
        val key = options.privateKeyEntry!!.privateKey
        // The JCA name is put together from parts: the SHA512 set in the metadata and the key's
        // RSA give "SHA512withRSA".
        val signature = Signature.getInstance(hashAlgorithm + "with" + key.algorithm).run { initSign(key); update(dataToSign.data); sign() }

        // The timestamp request covers the signature bytes, not the document.
        val request = options.metadata!!.timestampData!!.generateTimestampRequest(signature)
        val file = "timestamp_request.tsq".generateTempFile(context.cacheDir)
        request.writeRequestDataOnTempFile(file)
        val response = request.executeNetworkCall(file)
        // The response body is Base64-encoded before deserialising because the deserialiser reads
        // a Base64 string.
        val token = request.deserializeTimestampToken(response.code, Base64.encode(response.body?.bytes(), Base64.DEFAULT).decodeToString()).value!!
        val pkcs7 = NativePKCS7Creator.createSignature(
            DigitalSignatureType.BASIC.typeToNativeType(), signature, dataToSign.data, ArrayList(certificates), token, dataToSign.signerOptions.hashAlgorithm,
        ).value!!
        // finishSignature writes the PKCS#7 blob, which holds the signature, certificates and
        // timestamp token, into the room prepared earlier.
        assertFalse(signer.finishSignature(field.name, pkcs7, shim).hasError)

        // The request body the server received is exactly the temp file's bytes.
        assertArrayEquals(file.readBytes(), authorities.requests("/tsa").single())
        val signed = File(options.outputFile.path!!).readBytes()
        Loader.loadPDF(signed).use { pdf ->
            val signatureDictionary = pdf.signatureDictionaries.single()
            assertEquals("Approved", signatureDictionary.reason)
            // The BASIC type is written with the adbe.pkcs7.detached subfilter.
            assertEquals(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.name, signatureDictionary.subFilter)
            val contents = signatureDictionary.getContents(signed)
            assertTrue(contents.contains(signature) && contents.contains(token))
            // The signature signs the document's signed byte ranges with the metadata's hash algorithm.
            val verifier = Signature.getInstance("SHA512withRSA").apply { initVerify(keys.public); update(signatureDictionary.getSignedContent(signed)) }
            assertTrue(verifier.verify(signature))
        }
    }

    @Test
    fun ltvAddsTheOcspAnswersForCertificatesIssuedByTrustedAuthorities() {
        val caKeys = rsaKeys()
        val ca = certificate("Authority", caKeys, ca = true)
        // The leaf is issued by the authority and names the server's OCSP path, so revocation data
        // can be fetched for it.
        val leaf = certificate("Signer", keys, issuer = "Authority", issuerKey = caKeys.private, ocspUrl = authorities.url("/ocsp"))
        val formField = signatureField()
        val output = outputUri()
        val certificates = certificatesToNativeCertificates(listOf(leaf, ca), true)
        val metadata = metadataToNativeMetadata(context, DigitalSignatureMetadata()).apply { type = DigitalSignatureType.CADES.typeToNativeType() }
        // Only the CA certificates go into the trusted store. Revocation responses are fetched
        // before the signer is created, so that prepareSignature can store them in the document.
        metadata.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
        metadata.trustedKeyStore.addCertificates(ArrayList(certificates.filter { it.isCACertificate }))
        metadata.httpRevocationResponses =
            generateCertificateRevocationResponses(formField.signatureInfo.document.asInternalDocument().nativeDocument, certificates, metadata.trustedKeyStore)
        val signer = NativeDigitalSignatureCreator.create(ArrayList(certificates), metadata).value!!
        assertFalse(signer.prepareSignature(formField.internal.nativeFormField, DataProviderShim(ContentResolverDataProvider(output))).hasError)

        // One request, for the signer's certificate: the authority's own has no issuer to ask about.
        assertTrue(authorities.requests("/ocsp").single().contains(Der.integer(leaf.serialNumber)))
        Loader.loadPDF(File(output.path!!)).use { pdf ->
            assertEquals(PDSignature.SUBFILTER_ETSI_CADES_DETACHED.name, pdf.signatureDictionaries.single().subFilter)
            // The catalog's DSS dictionary holds the OCSP answers, and the first stream must match
            // the DER value below byte for byte.
            val dss = pdf.documentCatalog.cosObject.getDictionaryObject(COSName.getPDFName("DSS")) as COSDictionary
            val ocsp = dss.getCOSArray(COSName.getPDFName("OCSPs")).getObject(0) as COSStream
            assertArrayEquals(Der.sequence(Der.tlv(0x0A, byteArrayOf(0))), ocsp.createInputStream().use { it.readBytes() })
        }
    }

    @Test
    fun anAuthorityThatAnswersWithAnErrorGivesNoTokenAndTheRequestFileStartsAnew() {
        // A file left from an earlier request exists first. generateTempFile removes it and
        // returns a file that does not exist yet.
        val file = File(context.cacheDir, "timestamp_request.tsq").apply { writeText("an earlier request") }
        assertFalse("timestamp_request.tsq".generateTempFile(context.cacheDir).exists())

        // The server has no "/unknown" path, so the request gets an HTTP 404 answer.
        val request = TimestampData(authorities.url("/unknown")).generateTimestampRequest(byteArrayOf(1, 2, 3))
        request.writeRequestDataOnTempFile(file)
        // requestData is Base64 text; the file holds the decoded bytes.
        assertArrayEquals(Base64.decode(request.requestData, Base64.DEFAULT), file.readBytes())
        val response = request.executeNetworkCall(file)
        val result = request.deserializeTimestampToken(response.code, Base64.encode(response.body?.bytes(), Base64.DEFAULT).decodeToString())

        // No token comes back, and the error message carries the HTTP status code.
        assertTrue(result.hasError && result.error!!.errorMessage.contains("404"))
    }
}
