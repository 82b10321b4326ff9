// Stand-in for the native PDF engine, which can't be had: hears how a transfer of the Instant layer goes.
// It is called on the transfer's own thread.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

public abstract class NativeProgressObserver {
    public abstract void onProgress(@NonNull NativeProgressReporter reporter);

    public abstract void onSuccess(@NonNull NativeProgressReporter reporter);

    public abstract void onCancellation(@NonNull NativeProgressReporter reporter);

    public abstract void onError(@NonNull NativeProgressReporter reporter, @NonNull NativeInstantError error);
}
