/*
 * Delivers the PdfDocument whose info was edited, once the document info view has finished saving
 * it.
 */
package com.pspdfkit.ui.documentinfo;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/** Told when the document info view has saved the changes made in it. */
public interface OnDocumentInfoViewSaveListener {
    void onDocumentInfoChangesSaved(@NonNull PdfDocument document);
}
