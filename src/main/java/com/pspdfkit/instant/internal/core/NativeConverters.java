/*
 * Static helpers that turn the engine's Instant values into the SDK's public types.
 */
package com.pspdfkit.instant.internal.core;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.internal.jni.NativeInstantErrorCode;

/** Turns the engine's Instant values into the SDK's. */
public final class NativeConverters {
    private NativeConverters() {
    }

    @NonNull
    public static InstantErrorCode convertNativeErrorCodeToInstantErrorCode(@NonNull NativeInstantErrorCode code) {
        // Matches by constant name, so every native code needs an InstantErrorCode of the same
        // name; a name with no match makes valueOf throw IllegalArgumentException.
        return InstantErrorCode.valueOf(code.name());
    }
}
