package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

/** An annotation on a page of a PDF document. */
public abstract class Annotation {

    @NonNull
    public abstract AnnotationType getType();

    /** Whether this annotation holds a measurement. */
    public boolean isMeasurement() {
        return false;
    }

    /** Whether this annotation is a signature (an ink or stamp annotation marked as one). */
    public boolean isSignature() {
        return false;
    }
}
