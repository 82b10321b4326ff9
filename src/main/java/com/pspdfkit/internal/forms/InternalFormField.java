package com.pspdfkit.internal.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormField;

/** The SDK's side of a form field: the engine's field. */
public class InternalFormField {
    @NonNull private final NativeFormField nativeFormField;

    public InternalFormField(@NonNull NativeFormField nativeFormField) {
        this.nativeFormField = nativeFormField;
    }

    @NonNull
    public NativeFormField getNativeFormField() {
        return nativeFormField;
    }
}
