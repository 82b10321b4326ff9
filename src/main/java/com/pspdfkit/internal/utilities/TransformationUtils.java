/*
 * Every conversion goes through a single PDF-to-view matrix, and the reverse direction inverts
 * that matrix again on each call, so callers only ever pass the one matrix. Points and rects are
 * mapped in place. The rect helpers also swap top and bottom where needed, because PDF rects keep
 * the larger y in top while view rects keep the smaller one. Sizes are scaled by the matrix's mean
 * scale, and its translation is left out.
 */
package com.pspdfkit.internal.utilities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Converts points, rects and sizes between PDF coordinates (points, y up) and view coordinates
 * (pixels, y down) with a PDF-to-view matrix. Points and rects are changed in place and returned.
 */
public final class TransformationUtils {

    private TransformationUtils() {
    }

    @NonNull
    private static Matrix invert(@NonNull Matrix pdfToView) {
        Matrix viewToPdf = new Matrix();
        // Matrix.invert leaves its argument untouched when the matrix can't be inverted, so the
        // result is then the identity and points come back unchanged.
        pdfToView.invert(viewToPdf);
        return viewToPdf;
    }

    @NonNull
    private static PointF map(@NonNull PointF point, @NonNull Matrix matrix) {
        float[] xy = {point.x, point.y};
        matrix.mapPoints(xy);
        // The result is written back into the given point, which is also returned to the caller.
        point.set(xy[0], xy[1]);
        return point;
    }

    @NonNull
    public static PointF convertPdfPointToViewPoint(@NonNull PointF point, @NonNull Matrix pdfToView) {
        return map(point, pdfToView);
    }

    @NonNull
    public static PointF convertViewPointToPdfPoint(@NonNull PointF point, @NonNull Matrix pdfToView) {
        return map(point, invert(pdfToView));
    }

    /** The PDF rect (top above bottom) becomes a sorted view rect. */
    @NonNull
    public static RectF convertPdfRectToViewRect(@NonNull RectF rect, @NonNull Matrix pdfToView) {
        // Example: with x' = 2x and y' = 200 - 2y, the PDF rect left 0, top 100, right 50, bottom
        // 0 becomes the view rect 0, 0, 100, 200, because mapRect gives the bounds of the mapped
        // corners.
        rect.sort();
        pdfToView.mapRect(rect);
        return rect;
    }

    /** Sets the view rect to where the PDF rect is; the PDF rect is left as it is. */
    @NonNull
    public static RectF convertPdfRectToViewRect(@NonNull RectF pdfRect, @NonNull RectF viewRect, @NonNull Matrix pdfToView) {
        viewRect.set(pdfRect);
        return convertPdfRectToViewRect(viewRect, pdfToView);
    }

    /** The view rect becomes a PDF rect, with top above bottom. */
    @NonNull
    public static RectF convertViewRectToPdfRect(@NonNull RectF rect, @NonNull Matrix pdfToView) {
        invert(pdfToView).mapRect(rect);
        float top = rect.top;
        rect.top = rect.bottom;
        // The inverse mapping gives a sorted rect whose top is the smaller y; the swap makes top
        // the larger y again. With the matrix above, the view rect 0, 0, 100, 200 gives left 0,
        // top 100, right 50, bottom 0.
        rect.bottom = top;
        return rect;
    }

    /** Sets the PDF rect to where the view rect is; the view rect is left as it is. */
    @NonNull
    public static RectF convertViewRectToPdfRect(@NonNull RectF viewRect, @NonNull RectF pdfRect, @NonNull Matrix pdfToView) {
        pdfRect.set(viewRect);
        return convertViewRectToPdfRect(pdfRect, pdfToView);
    }

    public static float convertPdfSizeToViewSize(float size, @NonNull Matrix pdfToView) {
        return transformSize(size, pdfToView);
    }

    public static float convertViewSizeToPdfSize(float size, @NonNull Matrix pdfToView) {
        return transformSize(size, invert(pdfToView));
    }

    /** A length scaled by the matrix, keeping its sign (a distance moved either way). */
    public static float transformSize(float size, @NonNull Matrix matrix) {
        // mapRadius(1f) is the mean radius of a unit circle after mapping, which leaves
        // translation out; at a scale of 2, a 10 pt length becomes 20 px and -10 becomes -20.
        return size * matrix.mapRadius(1f);
    }

    /** A point of the view at zoom 1 as a PDF point, for a matrix that includes the zoom scale. */
    @NonNull
    public static PointF getUnscaledViewPointAsPdfPoint(@NonNull PointF viewPoint, @NonNull Matrix pdfToView, float zoomScale) {
        // Multiplying by the zoom turns the zoom-1 point into a point of the zoomed view: at zoom
        // 2, (10, 10) becomes (20, 20) before the inverse mapping. A new point is used, so
        // viewPoint itself doesn't change.
        return convertViewPointToPdfPoint(new PointF(viewPoint.x * zoomScale, viewPoint.y * zoomScale), pdfToView);
    }

    /** A PDF length as a view length at zoom 1, for a matrix that includes the zoom scale. */
    public static float getUnscaledViewSizeFromPdfPoints(float size, @NonNull Matrix pdfToView, float zoomScale) {
        // Dividing by the zoom takes it back out: 10 pt with a matrix scale of 4 and zoom 2 gives
        // 40 px, then 20.
        return convertPdfSizeToViewSize(size, pdfToView) / zoomScale;
    }
}
