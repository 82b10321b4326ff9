// Stand-in for the native PDF engine, which can't be had: a store of trusted certificates, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeKeyStore {
    @NonNull private final ArrayList<NativeX509Certificate> certificates = new ArrayList<>();

    public void addCertificates(@NonNull ArrayList<NativeX509Certificate> certificates) {
        this.certificates.addAll(certificates);
    }

    @NonNull
    ArrayList<NativeX509Certificate> certificates() {
        return certificates;
    }
}
