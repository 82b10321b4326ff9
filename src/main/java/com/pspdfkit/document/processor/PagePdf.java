/*
 * Describes a page taken from another PDF document, by Uri and page index, together with the
 * matrix that places it. PdfProcessorTask.mergePage reads these through the package-private
 * getters when it builds the processor configuration.
 */
package com.pspdfkit.document.processor;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.NonNull;

/** A page of another PDF document, placed with a transformation (in PDF points). */
public final class PagePdf {
    @NonNull private final Context context;
    @NonNull private final Uri documentUri;
    private final int pageIndex;
    @NonNull private final Matrix transform;

    public PagePdf(@NonNull Context context, @NonNull Uri documentUri, int pageIndex, @NonNull Matrix transform) {
        this.context = context;
        this.documentUri = documentUri;
        this.pageIndex = pageIndex;
        // Copied so that later changes to the caller's matrix don't move the page.
        this.transform = new Matrix(transform);
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    Uri getDocumentUri() {
        return documentUri;
    }

    int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    Matrix getTransform() {
        return transform;
    }
}
