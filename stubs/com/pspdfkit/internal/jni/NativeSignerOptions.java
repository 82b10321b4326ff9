// Stand-in for the native PDF engine, which can't be had: how the data to sign is to be signed.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeSignerOptions {
    @NonNull private final NativeHashAlgorithm hashAlgorithm;

    NativeSignerOptions(@NonNull NativeHashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    @NonNull
    public NativeHashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }
}
