/*
 * Signature field with its own engine wrapper and signature info. Unlike FormField, it builds both
 * itself from the document and the native field it is given.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.forms.InternalFormField;
import com.pspdfkit.internal.jni.NativeFormField;
import com.pspdfkit.signatures.DigitalSignatureInfo;

/** A signature form field of a document. */
public class SignatureFormField {
    @NonNull private final InternalFormField internal;
    @NonNull private final DigitalSignatureInfo signatureInfo;

    public SignatureFormField(@NonNull PdfDocument document, @NonNull NativeFormField nativeFormField) {
        // A new InternalFormField wraps the native field here, separate from any wrapper that a
        // FormField of the same field holds.
        internal = new InternalFormField(nativeFormField);
        // The info is built from the document alone; the native field is not passed to it.
        signatureInfo = new DigitalSignatureInfo(document);
    }

    @NonNull
    public InternalFormField getInternal() {
        return internal;
    }

    @NonNull
    public DigitalSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }
}
