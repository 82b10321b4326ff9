/*
 * Signature widget that holds both the general form field and a SignatureFormField given at
 * construction. Its signed state is read from the native field of the general FormField.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a signature field, which the user signs by tapping it. */
public class SignatureFormElement extends FormElement {
    @NonNull private final SignatureFormField signatureFormField;

    public SignatureFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation, @NonNull SignatureFormField signatureFormField) {
        super(formField, annotation);
        this.signatureFormField = signatureFormField;
    }

    /** The field, as it is digitally signed. */
    @NonNull
    public SignatureFormField getSignatureFormField() {
        return signatureFormField;
    }

    /** Whether the field holds a digital signature. */
    public boolean isSigned() {
        // Reads through getFormField, not through signatureFormField, so the answer comes from the
        // FormField passed to the constructor.
        return getFormField().getInternal().getNativeFormField().isSigned();
    }
}
