/*
 * Builds fixtures for signing tests: RSA key pairs, X.509 certificates assembled as DER bytes and
 * parsed back through CertificateFactory, a one-page PDF with one empty signature field written by
 * PDFBox and opened as a form field, and a fresh output location. A certificate chain is made by
 * signing a certificate with another certificate's private key as issuerKey and passing that
 * certificate's name as issuer. contains looks for a byte sequence inside a byte array, for
 * checking signed output.
 */
package com.pspdfkit.internal.signatures

import android.net.Uri
import com.pspdfkit.forms.SignatureFormField
import com.pspdfkit.internal.jni.Der
import com.pspdfkit.internal.openPdf
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import java.io.File
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Each call generates a new 1024-bit RSA key pair.
 */
internal fun rsaKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

/**
 * The name holds a single entry, the common name, encoded as UTF-8 bytes under tag 0x0C.
 */
private fun name(commonName: String) = Der.sequence(Der.set(Der.sequence(Der.oid("2.5.4.3"), Der.tlv(0x0C, commonName.toByteArray()))))

/**
 * Formats the instant in UTC as two-digit year down to seconds followed by Z, under tag 0x17.
 */
private fun time(at: Long) =
    Der.tlv(0x17, SimpleDateFormat("yyMMddHHmmss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(at)).toByteArray())

/** An X.509 certificate for [keys], signed by [issuerKey]: a CA's when [ca], naming [ocspUrl] as its OCSP responder. */
internal fun certificate(
    commonName: String,
    keys: KeyPair,
    issuer: String = commonName,
    issuerKey: PrivateKey = keys.private,
    ca: Boolean = false,
    ocspUrl: String? = null,
): X509Certificate {
    // Keeps only the extensions asked for: the CA marker when ca is true and the OCSP responder
    // entry when ocspUrl is non-null; with neither, the array is empty.
    val extensions = listOfNotNull(
        Der.sequence(Der.oid("2.5.29.19"), Der.octets(Der.sequence(Der.tlv(0x01, byteArrayOf(-1))))).takeIf { ca },
        ocspUrl?.let { Der.sequence(Der.oid("1.3.6.1.5.5.7.1.1"), Der.octets(Der.sequence(Der.sequence(Der.oid("1.3.6.1.5.5.7.48.1"), Der.tlv(0x86, it.toByteArray()))))) },
    ).toTypedArray()
    val algorithm = Der.algorithm("1.2.840.113549.1.1.11")
    // The current time is both the serial number and the centre of the validity window, which runs
    // from one day (86,400,000 ms) before to one day after; two certificates made in the same
    // millisecond get the same serial.
    val now = System.currentTimeMillis()
    // Fields go in to-be-signed order: version, serial, algorithm, issuer, validity, subject,
    // public key, then the 0xA3 extensions block, added only when there are extensions.
    val tbs = Der.sequence(
        Der.tlv(0xA0, Der.integer(BigInteger.TWO)), Der.integer(BigInteger.valueOf(now)), algorithm, name(issuer),
        Der.sequence(time(now - 86_400_000), time(now + 86_400_000)), name(commonName), keys.public.encoded,
        *if (extensions.isEmpty()) emptyArray() else arrayOf(Der.tlv(0xA3, Der.sequence(*extensions))),
    )
    // The signature covers the to-be-signed bytes and uses issuerKey, so a certificate is
    // self-signed unless another key is passed.
    val signature = Signature.getInstance("SHA256withRSA").run { initSign(issuerKey); update(tbs); sign() }
    // The leading zero byte is the bit string's count of unused bits.
    val der = Der.sequence(tbs, algorithm, Der.tlv(0x03, byteArrayOf(0) + signature))
    // CertificateFactory throws if the assembled bytes do not parse as a certificate.
    return CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
}

/** A new one-page PDF with the unsigned signature form field "Signature1" at 50..250 x 50..100, made with PDFBox. */
internal fun unsignedPdf(): File {
    // The temporary file is deleted when the JVM exits.
    val file = File.createTempFile("unsigned", ".pdf").apply { deleteOnExit() }
    PDDocument().use { pdf ->
        val page = PDPage().also { pdf.addPage(it) }
        val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
        val field = PDSignatureField(form).apply { partialName = "Signature1" }
        // PDRectangle takes x, y, width and height, so (50, 50, 200, 50) covers 50..250 by
        // 50..100; the widget is tied to the page here and added to its annotations on the next
        // line.
        field.widgets[0].apply { rectangle = PDRectangle(50f, 50f, 200f, 50f); this.page = page }
        page.annotations.add(field.widgets[0])
        form.fields.add(field)
        pdf.save(file)
    }
    return file
}

/** The unsigned signature form field "Signature1" of a new one-page PDF. */
internal fun signatureField(): SignatureFormField {
    // single throws unless exactly one form field is named Signature1.
    val document = openPdf(unsignedPdf())
    return SignatureFormField(document, document.nativeDocument.formManager.formFields.single { it.name == "Signature1" })
}

/**
 * The temp file only reserves a unique name and is deleted at once, so the URI points to a path
 * that does not exist yet.
 */
internal fun outputUri(): Uri = Uri.fromFile(File.createTempFile("signed", ".pdf").apply { delete(); deleteOnExit() })

/**
 * Tries every start offset from 0 to size - part.size; an empty part matches at 0, and a part
 * longer than the array gives an empty range and so false.
 */
internal fun ByteArray.contains(part: ByteArray) = (0..size - part.size).any { at -> part.indices.all { this[at + it] == part[it] } }
