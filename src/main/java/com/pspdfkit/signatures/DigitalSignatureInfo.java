/*
 * Holds the document of a signature form field's digital signature; the document is set once at
 * construction and read back through the getter.
 */
package com.pspdfkit.signatures;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/** The digital signature of a signature form field. */
public final class DigitalSignatureInfo {
    @NonNull private final PdfDocument document;

    public DigitalSignatureInfo(@NonNull PdfDocument document) {
        this.document = document;
    }

    /** The document that the signature form field is in. */
    @NonNull
    public PdfDocument getDocument() {
        return document;
    }
}
