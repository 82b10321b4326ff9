/*
 * Contract for shapes drawn while an annotation is created. A shape carries its drawing progress
 * and is given the page zoom and the PDF-to-view matrix. It then draws itself onto a canvas,
 * setting up the paints it is passed.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A shape drawn on a page while an annotation is created, in view coordinates at zoom 1. */
public interface Shape {

    /** Where a shape stands: still drawn by the user, finished, or rendered into a bitmap. */
    enum DrawingProgress {
        IN_PROGRESS,
        DONE,
        RENDERED
    }

    @NonNull
    DrawingProgress getDrawingProgress();

    void setDrawingProgress(@NonNull DrawingProgress drawingProgress);

    /** Sets the page's zoom and its PDF-to-view matrix (which includes the zoom). */
    void setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfToPageViewTransformation);

    /** Draws the shape at the current zoom with the given paints, which it sets up first. */
    void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint);
}
