// Stand-in for the native PDF engine, which can't be had: an error of the engine's Instant layer.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeInstantError {
    @NonNull private final NativeInstantErrorCode code;
    @NonNull private final String message;
    @Nullable private final Throwable underlyingError;

    NativeInstantError(@NonNull NativeInstantErrorCode code, @NonNull String message, @Nullable Throwable underlyingError) {
        this.code = code;
        this.message = message;
        this.underlyingError = underlyingError;
    }

    @NonNull
    public NativeInstantErrorCode getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /** What made the request fail, e.g. the connection's error; null when the server answered. */
    @Nullable
    public Throwable getUnderlyingError() {
        return underlyingError;
    }
}
