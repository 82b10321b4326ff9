// Stand-in for the native PDF engine, which can't be had: the outcome of a signing step, a value or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeDigitalSignatureResult<T> {
    @Nullable private final T value;
    @Nullable private final NativeDigitalSignatureError error;

    NativeDigitalSignatureResult(@Nullable T value, @Nullable String errorMessage) {
        this.value = value;
        this.error = errorMessage == null ? null : new NativeDigitalSignatureError(errorMessage);
    }

    public boolean getHasError() {
        return error != null;
    }

    @Nullable
    public NativeDigitalSignatureError getError() {
        return error;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    @NonNull
    static <T> NativeDigitalSignatureResult<T> success(@Nullable T value) {
        return new NativeDigitalSignatureResult<>(value, null);
    }

    @NonNull
    static <T> NativeDigitalSignatureResult<T> failure(@NonNull String errorMessage) {
        return new NativeDigitalSignatureResult<>(null, errorMessage);
    }
}
