// Stand-in for the native PDF engine, which can't be had: licence feature names.
package com.pspdfkit.internal.jni;

public enum NativeLicenseFeatures {
    ANNOTATION_EDITING,
    ANNOTATION_REPLIES,
    ACRO_FORMS,
    CONTENT_EDITING,
    DIGITAL_SIGNATURES,
    ELECTRONIC_SIGNATURES,
    MEASUREMENT_TOOLS,
    PDF_CREATION,
    REDACTION
}
