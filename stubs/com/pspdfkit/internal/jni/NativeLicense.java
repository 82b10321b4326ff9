// Stand-in for the native PDF engine's licence, which can't be had. It takes no key and supports no
// feature: everything that a licence check guards is refused.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.EnumSet;

public final class NativeLicense {

    private static final NativeLicense LICENSE = new NativeLicense();

    private NativeLicense() {
    }

    @NonNull
    public static NativeLicense license() {
        return LICENSE;
    }

    /** The licence as the engine reads it: no key and no feature. */
    @NonNull
    public static String rawJsonString() {
        return "{\"licensee\":null,\"features\":[]}";
    }

    /** No feature is supported, whatever the set asks for. */
    public boolean supportsFeatures(@NonNull EnumSet<NativeLicenseFeatures> features) {
        return false;
    }

    @NonNull
    public NativeSignatureFeatureAvailability signatureFeatureAvailability() {
        return NativeSignatureFeatureAvailability.NONE;
    }
}
