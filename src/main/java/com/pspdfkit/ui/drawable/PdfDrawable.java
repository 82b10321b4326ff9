/*
 * Holds the latest PDF-to-view matrix for subclasses to map page points while drawing, and redraws
 * whenever that matrix changes.
 */
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/** A drawable that an app draws over a page, in the page's coordinates. */
public abstract class PdfDrawable extends Drawable {
    @NonNull private final Matrix pdfToPageTransformation = new Matrix();

    /** Called whenever the page moves or zooms, with the matrix from PDF points to view pixels. */
    public void updatePdfToViewTransformation(@NonNull Matrix matrix) {
        // Copies the values, so later changes to the caller's matrix don't affect this drawable
        // until the next update.
        pdfToPageTransformation.set(matrix);
        invalidateSelf();
    }

    /** The matrix from PDF points to view pixels last given. */
    @NonNull
    public Matrix getPdfToPageTransformation() {
        return pdfToPageTransformation;
    }
}
