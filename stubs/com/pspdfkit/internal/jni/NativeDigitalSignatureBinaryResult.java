// Stand-in for the native PDF engine, which can't be had: the outcome of a signing step that gives bytes.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDigitalSignatureBinaryResult extends NativeDigitalSignatureResult<byte[]> {
    NativeDigitalSignatureBinaryResult(@Nullable byte[] value, @Nullable String errorMessage) {
        super(value, errorMessage);
    }
}
