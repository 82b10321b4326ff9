// Stand-in for the native PDF engine, which can't be had: what a signature's appearance shows.
package com.pspdfkit.internal.jni;

public enum NativeSignatureAppearanceMode {
    SIGNATURE_AND_DESCRIPTION,
    SIGNATURE_ONLY,
    DESCRIPTION_ONLY
}
