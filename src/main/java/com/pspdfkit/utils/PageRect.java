package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/** A rectangle on a page: in PDF coordinates, and where it is on the screen. */
public final class PageRect {
    /** The rectangle in PDF coordinates (top above bottom). */
    @NonNull public final RectF pageRect = new RectF();
    /** The rectangle on the screen, in pixels. */
    @NonNull public final RectF screenRect = new RectF();

    public PageRect() {
    }

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    /** Sets the rectangle in PDF coordinates. */
    public void set(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    /** Places the screen rectangle where the PDF rectangle is under the PDF-to-view matrix. */
    public void updatePageRect(@NonNull Matrix pdfToView) {
        screenRect.set(pageRect);
        screenRect.sort();
        pdfToView.mapRect(screenRect);
    }
}
