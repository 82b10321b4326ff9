package com.pspdfkit.internal.model;

import com.pspdfkit.document.PdfDocument;

/** The SDK's own side of a document. */
public interface InternalPdfDocument extends PdfDocument {

    /** Whether the document can't be changed (its source can't be written). */
    boolean isReadOnly();
}
