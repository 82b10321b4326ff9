/*
 * Covers helpers of the signatures package. X.509 certificates are converted to native
 * certificates and back to certificate data, with authority certificates accepted only when
 * allowed. Other helpers compute the bounding box of drawn lines and look up the identifier a
 * signer was registered under.
 */
package com.pspdfkit.internal.signatures

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.signers.Signer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.cert.CertificateEncodingException

@RunWith(RobolectricTestRunner::class)
class SignatureUtilsTest {
    @Test
    fun certificatesOfAuthoritiesAreReadOnlyWhenAllowed() {
        val caKeys = rsaKeys()
        val ca = certificate("Authority", caKeys, ca = true)
        val leaf = certificate("Signer", rsaKeys(), issuer = "Authority", issuerKey = caKeys.private)

        // When authorities are not allowed, a lone CA certificate, or a list holding only one,
        // throws. In a mixed list the CA certificates are skipped and the leaf is kept.
        assertThrows(CertificateEncodingException::class.java) { certificateToNativeCertificate(ca, false) }
        assertThrows(CertificateEncodingException::class.java) { certificatesToNativeCertificates(listOf(ca), false) }
        assertEquals(listOf("Signer"), certificatesToNativeCertificates(listOf(ca, leaf), false).map { it.subjectCN })

        val data = nativeX509CertificateToX509CertificateData(certificateToNativeCertificate(ca, true))
        assertEquals("Authority", data.subjectCN)
        assertEquals("CN=Authority", data.issuerDN)
        // The serial number is reported in uppercase hexadecimal.
        assertEquals(ca.serialNumber.toString(16).uppercase(), data.serialNumber)
        assertTrue(data.isCACertificate && data.isSelfSigned)
        assertEquals(PublicKey("RSA", 1024), data.publicKey)
        assertFalse(nativeX509CertificateToX509CertificateData(certificateToNativeCertificate(leaf, false)).isSelfSigned)
    }

    @Test
    fun theBoundingBoxOfLinesStartsAtTheOriginAndIsNeverEmpty() {
        // The box runs from the origin to the largest x and y, so smaller or negative values don't
        // widen it: (4,1) and (-2,3) give right 4 and top 3. A zero extent becomes 1, so no lines
        // gives 1×1 and a lone point at (5,0) gives height 1.
        assertEquals(RectF(0f, 3f, 4f, 0f), getBoundingBoxFromLines(listOf(listOf(PointF(4f, 1f), PointF(-2f, 3f)))))
        assertEquals(RectF(0f, 1f, 1f, 0f), getBoundingBoxFromLines(emptyList()))
        assertEquals(RectF(0f, 1f, 5f, 0f), getBoundingBoxFromLines(listOf(listOf(PointF(5f, 0f)))))
    }

    @Test
    fun aSignerIsFoundByItsRegisteredInstanceOnly() {
        val signer = object : Signer("Jane") {}
        SignatureManager.addSigner("jane", signer)

        // Lookup is by instance: a second Signer with the same name was never registered and
        // yields null.
        assertEquals("jane", getIdentifierForSigner(signer))
        assertNull(getIdentifierForSigner(object : Signer("Jane") {}))
    }
}
