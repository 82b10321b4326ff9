/*
 * Wraps an engine form field and hands it and its form control to SDK code.
 */
package com.pspdfkit.internal.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeFormControl;
import com.pspdfkit.internal.jni.NativeFormField;

/** The engine's side of a form field: the field, and the control that edits its value and runs its scripts. */
public final class InternalFormField {
    @NonNull private final NativeFormField nativeFormField;

    public InternalFormField(@NonNull NativeFormField nativeFormField) {
        this.nativeFormField = nativeFormField;
    }

    @NonNull
    public NativeFormField getNativeFormField() {
        return nativeFormField;
    }

    /**
     * Asks the field for its control on every call; nothing is cached here.
     */
    @NonNull
    public NativeFormControl getNativeFormControl() {
        return nativeFormField.getFormControl();
    }
}
