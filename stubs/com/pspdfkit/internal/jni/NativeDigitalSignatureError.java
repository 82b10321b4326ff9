// Stand-in for the native PDF engine, which can't be had: why a signing step failed.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeDigitalSignatureError {
    @NonNull private final String errorMessage;

    NativeDigitalSignatureError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }
}
