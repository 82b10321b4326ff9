/*
 * Base for shapes drawn in a page view as points joined by lines. setCurrentPageScaleAndMatrix,
 * setPoints and setMeasurementProperties each call calculateDrawingParams. That method turns
 * thickness, border intensity and label text size from PDF points into sizes at zoom 1, and it
 * rebuilds the measurement label from the points. draw then sets up the stroke and fill paints
 * from those sizes, scales them by the current page scale, and hands both paints to the subclass's
 * drawInner.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape made of points joined by lines. Points are in view coordinates at zoom 1 ("unscaled");
 * sizes are given in PDF points and converted for the current page matrix. A shape with
 * measurement properties also shows its measured value as a label.
 */
public abstract class BaseLineShape implements Shape {
    /** Size of the measurement label's text, in PDF points. */
    private static final float MEASUREMENT_TEXT_SIZE = 12.0f;

    /**
     * The only style value that can change after construction; setColor also recolours the label
     * paint.
     */
    private int color;
    private final int fillColor;
    /** Line width in PDF points. */
    private final float thickness;
    private final float alpha;
    @NonNull private final BorderStylePreset borderStylePreset;
    @NonNull private DrawingProgress drawingProgress = DrawingProgress.IN_PROGRESS;

    /**
     * setPoints fills this list with the caller's PointF objects themselves, while getPoints hands
     * out copies.
     */
    protected final List<PointF> points = new ArrayList<>();
    /**
     * Filled with set(), so later changes to the caller's matrix don't reach this shape.
     */
    protected final Matrix pdfPointsToPageViewTransformation = new Matrix();
    protected float currentPageScale = 1.0f;
    /**
     * Width at zoom 1; draw multiplies it by currentPageScale on every call.
     */
    protected float unscaledStrokeWidth;
    protected float unscaledBorderEffectIntensity;
    @Nullable protected MeasurementProperties measurementProperties;
    /**
     * Created on the first non-null measurement properties and kept if they are later cleared.
     */
    @Nullable protected Paint measurementTextPaint;
    @Nullable protected String measurementDisplayText;
    private boolean showMeasurementText = true;

    protected BaseLineShape(int color, int fillColor, float thickness, float alpha, @NonNull BorderStylePreset borderStylePreset) {
        this.color = color;
        this.fillColor = fillColor;
        this.thickness = thickness;
        this.alpha = alpha;
        this.borderStylePreset = borderStylePreset;
        // Sizes for an identity page matrix at zoom 1 until the page sets its own.
        this.unscaledStrokeWidth = thickness;
        this.unscaledBorderEffectIntensity = borderStylePreset.getBorderEffectIntensity();
    }

    /** Draws the shape's lines, label and decorations; points are multiplied by scale. */
    protected abstract void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale);

    /** Converts the sizes for the current page matrix and zoom, and updates the measurement label. */
    protected void calculateDrawingParams() {
        unscaledStrokeWidth = TransformationUtils.getUnscaledViewSizeFromPdfPoints(thickness, pdfPointsToPageViewTransformation, currentPageScale);
        unscaledBorderEffectIntensity = TransformationUtils.getUnscaledViewSizeFromPdfPoints(
            borderStylePreset.getBorderEffectIntensity(), pdfPointsToPageViewTransformation, currentPageScale);
        // Cleared first, so a shape without properties, or whose label value comes out null, never
        // shows an old label.
        measurementDisplayText = null;
        if (measurementProperties != null && measurementTextPaint != null) {
            // Stores the label size at zoom 1; drawMeasurementTextOnPosition scales it for each
            // draw.
            measurementTextPaint.setTextSize(TransformationUtils.getUnscaledViewSizeFromPdfPoints(
                MEASUREMENT_TEXT_SIZE, pdfPointsToPageViewTransformation, currentPageScale));
            MeasurementLabelValue labelValue = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(
                measurementProperties, currentPageScale, points, pdfPointsToPageViewTransformation);
            if (labelValue != null) {
                measurementDisplayText = labelValue.getLabel();
            }
        }
    }

    /** The line width in PDF points. */
    public float getStrokeWidth() {
        return thickness;
    }

    protected boolean hasCloudyBorderEffect() {
        // A cloudy effect with intensity 0 counts as no effect.
        return borderStylePreset.getBorderEffect() == BorderEffect.CLOUDY && borderStylePreset.getBorderEffectIntensity() > 0;
    }

    /** Draws the label centred on x, y (unscaled) at the given zoom. */
    protected void drawMeasurementTextOnPosition(@NonNull Canvas canvas, float scale, @NonNull String text, float x, float y) {
        if (measurementTextPaint == null || !showMeasurementText) {
            return;
        }
        float textSize = measurementTextPaint.getTextSize();
        // Scaled only for this call and put back afterwards, so repeated draws don't compound it.
        // A stored size of 10 at scale 2 draws at 20 and returns to 10.
        measurementTextPaint.setTextSize(textSize * scale);
        canvas.drawText(text, x * scale, y * scale, measurementTextPaint);
        measurementTextPaint.setTextSize(textSize);
    }

    public int getColor() {
        return color;
    }

    /** Sets the colour of the line (and of its measurement label). */
    public void setColor(int color) {
        this.color = color;
        if (measurementTextPaint != null) {
            measurementTextPaint.setColor(color);
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getAlpha() {
        return alpha;
    }

    @NonNull
    public BorderStylePreset getBorderStylePreset() {
        return borderStylePreset;
    }

    /** Whether the measured value is drawn (e.g. not while a point is still being placed). */
    public void setShowMeasurementText(boolean showMeasurementText) {
        this.showMeasurementText = showMeasurementText;
    }

    /** The shape's points (unscaled view coordinates). */
    @NonNull
    public List<PointF> getPoints() {
        // Copies each point, so callers can't move the shape's points through the returned list.
        List<PointF> copy = new ArrayList<>();
        for (PointF point : points) copy.add(new PointF(point.x, point.y));
        return copy;
    }

    /** The label of the measured value, or null when the shape measures nothing. */
    @Nullable
    public String getMeasurementDisplayText() {
        return measurementDisplayText;
    }

    /** Replaces the shape's points (unscaled view coordinates). */
    public void setPoints(@NonNull List<PointF> points) {
        // The new points also change the measured value, so the label is recomputed.
        this.points.clear();
        this.points.addAll(points);
        calculateDrawingParams();
    }

    @Nullable
    public MeasurementProperties getMeasurementProperties() {
        return measurementProperties;
    }

    /** Makes this a measurement shape that shows its measured value, or a plain shape for null. */
    public void setMeasurementProperties(@Nullable MeasurementProperties measurementProperties) {
        this.measurementProperties = measurementProperties;
        // The paint is made once. Centre alignment puts the label's middle at the x passed to
        // drawText.
        if (measurementProperties != null && measurementTextPaint == null) {
            measurementTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            measurementTextPaint.setColor(color);
            measurementTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        calculateDrawingParams();
    }

    @NonNull
    @Override
    public DrawingProgress getDrawingProgress() {
        return drawingProgress;
    }

    @Override
    public void setDrawingProgress(@NonNull DrawingProgress drawingProgress) {
        this.drawingProgress = drawingProgress;
    }

    @Override
    public void setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfToPageViewTransformation) {
        this.currentPageScale = currentPageScale;
        this.pdfPointsToPageViewTransformation.set(pdfToPageViewTransformation);
        calculateDrawingParams();
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint) {
        // A width of 3 at zoom 1 draws 6 wide at page scale 2.
        float strokeWidth = unscaledStrokeWidth * currentPageScale;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(withAlpha(color));
        paint.setStrokeWidth(strokeWidth);
        List<Integer> dashArray = borderStylePreset.getDashArray();
        // The dash array is used only when it has an even count of at least 2, and its entries are
        // multiples of the stroke width: [3, 1] at width 4 gives intervals 12 and 4. Otherwise the
        // effect is cleared, so a paint shared with a dashed shape doesn't keep its dashes.
        if (dashArray != null && dashArray.size() >= 2 && dashArray.size() % 2 == 0) {
            float[] intervals = new float[dashArray.size()];
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = dashArray.get(i) * strokeWidth;
            }
            paint.setPathEffect(new DashPathEffect(intervals, 0));
        } else {
            paint.setPathEffect(null);
        }
        // With no fill paint, drawInner receives null.
        if (fillPaint != null) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(withAlpha(fillColor));
        }
        drawInner(canvas, paint, fillPaint, currentPageScale);
    }

    /** The colour with the shape's alpha applied; a transparent colour (no fill) stays 0. */
    private int withAlpha(int color) {
        // The shape's alpha scales the colour's own alpha: 255 × 0.5 = 127.5, which rounds to 128.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
