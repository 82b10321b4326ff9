// Stand-in for the native PDF engine, which can't be had: a transfer started, or the error that kept it
// from starting.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeProgressReporterResult {
    @Nullable private final NativeProgressReporter value;
    @Nullable private final NativeInstantError error;

    private NativeProgressReporterResult(@Nullable NativeProgressReporter value, @Nullable NativeInstantError error) {
        this.value = value;
        this.error = error;
    }

    static NativeProgressReporterResult of(@NonNull NativeProgressReporter value) {
        return new NativeProgressReporterResult(value, null);
    }

    static NativeProgressReporterResult of(@NonNull NativeInstantError error) {
        return new NativeProgressReporterResult(null, error);
    }

    public boolean isError() {
        return error != null;
    }

    public NativeInstantError error() {
        return error;
    }

    public NativeProgressReporter value() {
        return value;
    }
}
