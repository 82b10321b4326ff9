// Stand-in for the native PDF engine, which can't be had: the OCSP requests (RFC 6960) that ask whether the
// certificates of a signature are revoked, for its long-term validation.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeRevocationRequests {
    private NativeRevocationRequests() {}

    /**
     * A request for each certificate that names an OCSP responder and whose issuer is in the trusted key
     * store. The stand-in doesn't look at what the document holds already.
     */
    @NonNull
    public static ArrayList<NativeHTTPRequest> create(@NonNull NativeDocument document, @NonNull ArrayList<NativeX509Certificate> certificates,
                                                      @NonNull NativeKeyStore trustedKeyStore) throws GeneralSecurityException {
        ArrayList<NativeHTTPRequest> requests = new ArrayList<>();
        for (NativeX509Certificate certificate : certificates) {
            X509Certificate subject = certificate.certificate();
            String url = ocspUrl(subject);
            for (NativeX509Certificate trusted : trustedKeyStore.certificates()) {
                X509Certificate issuer = trusted.certificate();
                if (url == null || issuer.equals(subject) || !issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) continue;
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                byte[] issuerKey = Der.content(Der.elements(issuer.getPublicKey().getEncoded()).get(1));
                byte[] certificateId = Der.sequence(
                    Der.algorithm(NativeHashAlgorithm.SHA1.oid),
                    Der.octets(sha1.digest(issuer.getSubjectX500Principal().getEncoded())),
                    // The key's bits without the BIT STRING's count of unused bits.
                    Der.octets(sha1.digest(Arrays.copyOfRange(issuerKey, 1, issuerKey.length))),
                    Der.integer(subject.getSerialNumber()));
                requests.add(new NativeHTTPRequest(url, "application/ocsp-request", Der.sequence(Der.sequence(Der.sequence(Der.sequence(certificateId))))));
                break;
            }
        }
        return requests;
    }

    /** The OCSP responder named in the certificate's authority information access, or null. */
    @Nullable
    private static String ocspUrl(@NonNull X509Certificate certificate) {
        byte[] extension = certificate.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (extension == null) return null;
        byte[] ocsp = Der.oid("1.3.6.1.5.5.7.48.1");
        for (byte[] accessDescription : Der.elements(Der.content(extension))) {
            List<byte[]> parts = Der.elements(accessDescription);
            // The location is a GeneralName; [6] is a URI.
            if (Arrays.equals(parts.get(0), ocsp) && (parts.get(1)[0] & 0xFF) == 0x86) {
                return new String(Der.content(parts.get(1)), StandardCharsets.US_ASCII);
            }
        }
        return null;
    }
}
