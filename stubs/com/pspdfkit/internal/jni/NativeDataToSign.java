// Stand-in for the native PDF engine, which can't be had: the bytes that the signer signs.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeDataToSign {
    @NonNull private final byte[] data;
    @NonNull private final NativeSignerOptions signerOptions;

    NativeDataToSign(@NonNull byte[] data, @NonNull NativeSignerOptions signerOptions) {
        this.data = data;
        this.signerOptions = signerOptions;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    @NonNull
    public NativeSignerOptions getSignerOptions() {
        return signerOptions;
    }
}
