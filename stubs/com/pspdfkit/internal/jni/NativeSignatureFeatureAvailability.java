// Stand-in for the native PDF engine, which can't be had: which signature feature a licence grants.
package com.pspdfkit.internal.jni;

public enum NativeSignatureFeatureAvailability {
    NONE,
    LEGACYSIGNATURES,
    ELECTRONICSIGNATURES
}
