// Stand-in for the native PDF engine, which can't be had: writes RFC 3161 timestamp requests and reads the
// timestamp token from a timestamp authority's answer. Requests that wait for their answer are kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeTimestamper {
    private static final Set<String> pendingRequests = ConcurrentHashMap.newKeySet();

    private NativeTimestamper() {}

    /**
     * A JSON object with the request's token, the authority's url, the content type to post and the
     * Base64-encoded DER request for a SHA-256 imprint of the data.
     */
    @NonNull
    public static String generateTimestampRequest(@NonNull NativeTimestampAuthorityInfo authority, @NonNull byte[] data,
                                                  boolean requestCertificate) {
        try {
            byte[] request = Der.sequence(
                Der.integer(BigInteger.ONE),
                Der.sequence(Der.algorithm(NativeHashAlgorithm.SHA256.oid), Der.octets(MessageDigest.getInstance("SHA-256").digest(data))),
                Der.integer(new BigInteger(63, new SecureRandom())),
                Der.tlv(0x01, new byte[] {(byte) (requestCertificate ? 0xFF : 0x00)}));
            String token = UUID.randomUUID().toString();
            pendingRequests.add(token);
            return new JSONObject()
                .put("token", token)
                .put("url", authority.url())
                .put("contentType", "application/timestamp-query")
                .put("requestData", Base64.getEncoder().encodeToString(request))
                .toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the timestamp token from a JSON object with the request's token, the HTTP status of the
     * authority's answer (statusCode) and the Base64-encoded answer (timestampToken).
     */
    @NonNull
    public static NativeDigitalSignatureBinaryResult deserializeTimestampToken(@NonNull String json) {
        try {
            JSONObject answer = new JSONObject(json);
            if (!pendingRequests.remove(answer.getString("token"))) return failure("Unknown timestamp request");
            int statusCode = answer.getInt("statusCode");
            if (statusCode != 200) return failure("The timestamp authority answered with HTTP status " + statusCode);
            List<byte[]> response = Der.elements(Base64.getMimeDecoder().decode(answer.getString("timestampToken")));
            int status = new BigInteger(Der.content(Der.elements(response.get(0)).get(0))).intValue();
            // 0 is granted, 1 granted with modifications.
            if (status > 1 || response.size() < 2) return failure("The timestamp authority refused the request, status " + status);
            return new NativeDigitalSignatureBinaryResult(response.get(1), null);
        } catch (JSONException | RuntimeException e) {
            return failure("Can't read the timestamp authority's answer: " + e.getMessage());
        }
    }

    @NonNull
    private static NativeDigitalSignatureBinaryResult failure(@NonNull String message) {
        return new NativeDigitalSignatureBinaryResult(null, message);
    }
}
