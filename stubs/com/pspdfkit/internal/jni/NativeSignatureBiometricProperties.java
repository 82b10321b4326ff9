// Stand-in for the native PDF engine, which can't be had: biometric data of a signature, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativeSignatureBiometricProperties {
    @Nullable private final ArrayList<Float> pressurePoints;
    @Nullable private final ArrayList<Long> timePoints;
    @Nullable private final Float touchRadius;
    @Nullable private final NativeSignatureInputMethod inputMethod;

    public NativeSignatureBiometricProperties(@Nullable ArrayList<Float> pressurePoints, @Nullable ArrayList<Long> timePoints,
                                              @Nullable Float touchRadius, @Nullable NativeSignatureInputMethod inputMethod) {
        this.pressurePoints = pressurePoints;
        this.timePoints = timePoints;
        this.touchRadius = touchRadius;
        this.inputMethod = inputMethod;
    }
}
