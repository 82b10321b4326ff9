/*
 * Draws a rectangle or an ellipse spanned by the first and last of the inherited points, ignoring
 * any in between. calculateDrawingParams turns the box corners into PDF points with the page
 * matrix and zoom and asks the measurement helpers for an area label. drawInner fills and strokes
 * the scaled box, then writes that label at the box centre.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;

/** A rectangle or an ellipse in the box of its first and last point; a measurement shows its area at its centre. */
public class SimpleShape extends BaseLineShape {

    public enum Type {
        SQUARE,
        CIRCLE
    }

    /**
     * Fixed at construction; it picks oval or rectangle when drawing and the area formula when
     * measuring.
     */
    @NonNull private final Type type;

    public SimpleShape(int color, int fillColor, float thickness, float alpha, @NonNull BorderStylePreset borderStylePreset, @NonNull Type type) {
        super(color, fillColor, thickness, alpha, borderStylePreset);
        this.type = type;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    /** The box of the shape (unscaled view coordinates), or null before it has two points. */
    @Nullable
    public RectF getRect() {
        if (points.size() < 2) return null;
        final PointF first = points.get(0);
        final PointF last = points.get(points.size() - 1);
        final RectF rect = new RectF(first.x, first.y, last.x, last.y);
        // Swaps edges as needed so that left <= right and top <= bottom: first (10, 20) and last
        // (4, 8) give (4, 8, 10, 20).
        rect.sort();
        return rect;
    }

    /** The area of a measured rectangle is that of its corners; an ellipse's that of its width and height. */
    @Override
    protected void calculateDrawingParams() {
        // Runs the parent's setup first and then replaces the label; no label is made without
        // measurement properties, a text paint and a box.
        super.calculateDrawingParams();
        final RectF rect = getRect();
        if (measurementProperties == null || measurementTextPaint == null || rect == null) return;
        final PointF topLeft = TransformationUtils.getUnscaledViewPointAsPdfPoint(new PointF(rect.left, rect.top), pdfPointsToPageViewTransformation, currentPageScale);
        final PointF bottomRight = TransformationUtils.getUnscaledViewPointAsPdfPoint(new PointF(rect.right, rect.bottom), pdfPointsToPageViewTransformation, currentPageScale);
        // The ellipse gets its width as right minus left and its height as top minus bottom, in
        // PDF points. The rectangle passes its four corners in order: top-left, top-right,
        // bottom-right, bottom-left.
        final MeasurementLabelValue labelValue = type == Type.CIRCLE
            ? MeasurementHelpersKt.circleSizeToAreaLabelValue(measurementProperties, bottomRight.x - topLeft.x, topLeft.y - bottomRight.y)
            : MeasurementHelpersKt.pdfPointsToMeasurementLabelValue(measurementProperties, Arrays.asList(topLeft,
                new PointF(bottomRight.x, topLeft.y), bottomRight, new PointF(topLeft.x, bottomRight.y)));
        // A null value clears any earlier label.
        measurementDisplayText = labelValue == null ? null : labelValue.getLabel();
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale) {
        final RectF rect = getRect();
        if (rect == null) return;
        // The box itself stays unscaled; only this copy gets the zoom.
        final RectF scaled = new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        // Fill before stroke; the fill is skipped when there is no fill paint or its colour int is
        // 0.
        if (fillPaint != null && fillPaint.getColor() != 0) {
            if (type == Type.CIRCLE) canvas.drawOval(scaled, fillPaint);
            else canvas.drawRect(scaled, fillPaint);
        }
        if (type == Type.CIRCLE) canvas.drawOval(scaled, paint);
        else canvas.drawRect(scaled, paint);
        if (measurementDisplayText != null) {
            drawMeasurementTextOnPosition(canvas, scale, measurementDisplayText, rect.centerX(), rect.centerY());
        }
    }
}
