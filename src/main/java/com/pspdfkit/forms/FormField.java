/*
 * Wraps the engine's form field. Descriptive data such as type, name and read-only state is read
 * from the native field, while changes of value such as reset go through the native control.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.forms.InternalFormField;

/** A field of the document's form. It holds the value; its widget annotations on the pages are its form elements. */
public class FormField {
    @NonNull private final InternalFormField internal;

    public FormField(@NonNull InternalFormField internal) {
        this.internal = internal;
    }

    @NonNull
    public FormType getType() {
        // Maps the native type number to the enum by position, so the enum order must match the
        // engine's numbering. For example, 3 gives TEXT, and any number outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return FormType.values()[internal.getNativeFormField().getType()];
    }

    /** The field's own name (without those of the fields above it). */
    @NonNull
    public String getName() {
        return internal.getNativeFormField().getName();
    }

    public boolean isReadOnly() {
        return internal.getNativeFormField().isReadOnly();
    }

    /** Sets the field back to its default value; false when it had that value. */
    public boolean reset() {
        return internal.getNativeFormControl().reset();
    }

    /** The engine's side of this field. */
    @NonNull
    public InternalFormField getInternal() {
        return internal;
    }
}
