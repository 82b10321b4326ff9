// Stand-in for the native PDF engine, which can't be had: the settings of a signature, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativeDigitalSignatureMetadata {
    @Nullable private NativeSignatureAppearance appearance;
    @Nullable private Integer estimatedSize;
    @NonNull private NativeHashAlgorithm hashAlgorithm = NativeHashAlgorithm.SHA256;
    @Nullable private String reason;
    @Nullable private String location;
    @Nullable private NativeSignatureBiometricProperties biometricProperties;
    @NonNull private NativeDigitalSignatureType type = NativeDigitalSignatureType.CADES;
    @NonNull private NativeKeyStore trustedKeyStore = new NativeKeyStore();
    @NonNull private ArrayList<NativeHTTPResponse> httpRevocationResponses = new ArrayList<>();

    private NativeDigitalSignatureMetadata() {}

    @NonNull
    public static NativeDigitalSignatureMetadata create() {
        return new NativeDigitalSignatureMetadata();
    }

    public void setAppearance(@NonNull NativeSignatureAppearance appearance) {
        this.appearance = appearance;
    }

    /** The bytes reserved in the PDF for the signature. */
    public void setEstimatedSize(int estimatedSize) {
        this.estimatedSize = estimatedSize;
    }

    @Nullable
    Integer estimatedSize() {
        return estimatedSize;
    }

    public void setHashAlgorithm(@NonNull NativeHashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    @NonNull
    NativeHashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    public void setReason(@NonNull String reason) {
        this.reason = reason;
    }

    @Nullable
    String reason() {
        return reason;
    }

    public void setLocation(@NonNull String location) {
        this.location = location;
    }

    @Nullable
    String location() {
        return location;
    }

    public void setBiometricProperties(@NonNull NativeSignatureBiometricProperties biometricProperties) {
        this.biometricProperties = biometricProperties;
    }

    @NonNull
    public NativeDigitalSignatureType getType() {
        return type;
    }

    public void setType(@NonNull NativeDigitalSignatureType type) {
        this.type = type;
    }

    @NonNull
    public NativeKeyStore getTrustedKeyStore() {
        return trustedKeyStore;
    }

    public void setTrustedKeyStore(@NonNull NativeKeyStore trustedKeyStore) {
        this.trustedKeyStore = trustedKeyStore;
    }

    /** Answers of OCSP responders, embedded in the document's security store when it is signed. */
    @NonNull
    public ArrayList<NativeHTTPResponse> getHttpRevocationResponses() {
        return httpRevocationResponses;
    }

    public void setHttpRevocationResponses(@NonNull ArrayList<NativeHTTPResponse> httpRevocationResponses) {
        this.httpRevocationResponses = httpRevocationResponses;
    }
}
