// Stand-in for the native PDF engine, which can't be had: wraps a signature in a detached CMS SignedData
// (PKCS#7) structure, DER-encoded with the JDK alone.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public final class NativePKCS7Creator {
    private NativePKCS7Creator() {}

    /**
     * The CMS signature: the signer is the first certificate; for CAdES dataToSign holds the signed
     * attributes; a timestamp token is added as an unsigned attribute.
     */
    @NonNull
    public static NativeDigitalSignatureBinaryResult createSignature(@NonNull NativeDigitalSignatureType type, @NonNull byte[] signature,
                                                                     @NonNull byte[] dataToSign, @NonNull ArrayList<NativeX509Certificate> certificates,
                                                                     @Nullable byte[] timestampToken, @NonNull NativeHashAlgorithm hashAlgorithm) {
        try {
            X509Certificate signer = certificates.get(0).certificate();
            ByteArrayOutputStream encodedCertificates = new ByteArrayOutputStream();
            for (NativeX509Certificate certificate : certificates) {
                byte[] encoded = certificate.certificate().getEncoded();
                encodedCertificates.write(encoded, 0, encoded.length);
            }
            byte[] digestAlgorithm = Der.algorithm(hashAlgorithm.oid);
            // The signature algorithm is named as the signer's key names it, e.g. rsaEncryption.
            byte[] signatureAlgorithm = Der.elements(signer.getPublicKey().getEncoded()).get(0);
            ByteArrayOutputStream signerInfo = new ByteArrayOutputStream();
            write(signerInfo, Der.integer(BigInteger.ONE));
            write(signerInfo, Der.sequence(signer.getIssuerX500Principal().getEncoded(), Der.integer(signer.getSerialNumber())));
            write(signerInfo, digestAlgorithm);
            if (type == NativeDigitalSignatureType.CADES) write(signerInfo, Der.tlv(0xA0, Der.content(dataToSign)));
            write(signerInfo, signatureAlgorithm);
            write(signerInfo, Der.octets(signature));
            if (timestampToken != null) {
                write(signerInfo, Der.tlv(0xA1, Der.sequence(Der.oid("1.2.840.113549.1.9.16.2.14"), Der.set(timestampToken))));
            }
            byte[] signedData = Der.sequence(
                Der.integer(BigInteger.ONE),
                Der.set(digestAlgorithm),
                Der.sequence(Der.oid("1.2.840.113549.1.7.1")),
                Der.tlv(0xA0, encodedCertificates.toByteArray()),
                Der.set(Der.sequence(signerInfo.toByteArray())));
            return new NativeDigitalSignatureBinaryResult(Der.sequence(Der.oid("1.2.840.113549.1.7.2"), Der.tlv(0xA0, signedData)), null);
        } catch (CertificateEncodingException | RuntimeException e) {
            return new NativeDigitalSignatureBinaryResult(null, "Can't create the PKCS#7 signature: " + e.getMessage());
        }
    }

    private static void write(@NonNull ByteArrayOutputStream out, @NonNull byte[] data) {
        out.write(data, 0, data.length);
    }
}
