/*
 * Extends the scalable free text view for callouts in two places. getTextRect shrinks the text box
 * by the annotation's text insets. onDraw strokes the callout polyline from the callout points.
 * Both work in PDF points multiplied by getScale, so line and text follow the zoom together.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.EdgeInsets;

import java.util.List;

/**
 * Shows a callout: the text box sits inside the bounding box at its text insets, and the callout
 * line is drawn from the box to the point it points at, in the annotation's colour.
 */
public class FreeTextCalloutAnnotationView extends ScalableFreeTextAnnotationView {
    @NonNull private final Paint calloutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Path calloutPath = new Path();

    public FreeTextCalloutAnnotationView(@NonNull Context context,
                                         @NonNull PdfDocument document,
                                         @NonNull PdfConfiguration configuration,
                                         @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        super(context, document, configuration, annotationConfiguration);
        // Stroke style draws only the line, so a callout path of three or more points is never
        // filled.
        calloutPaint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips its own onDraw by default; without this the callout line would never
        // be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void getTextRect(@NonNull FreeTextAnnotation annotation, @NonNull RectF outRect) {
        // Starts from the full box (0, 0, width, height) and moves each edge inward. A 200 by 100
        // box with insets of 10 on every side gives (10, 10, 190, 90).
        super.getTextRect(annotation, outRect);
        final EdgeInsets insets = annotation.getTextInsets();
        outRect.set(outRect.left + insets.left, outRect.top + insets.top, outRect.right - insets.right, outRect.bottom - insets.bottom);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        final FreeTextAnnotation annotation = getAnnotation();
        if (annotation == null) {
            return;
        }
        final List<PointF> points = annotation.getCallOutPoints();
        // A line needs two points; with fewer nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        // Callout points are in PDF coordinates; the view's top left is the bounding box's left and top.
        final RectF boundingBox = annotation.getBoundingBox();
        final float scale = getScale();
        calloutPath.reset();
        for (int i = 0; i < points.size(); i++) {
            // x keeps its direction and only shifts by the box's left, while y is flipped because
            // PDF y grows upward. With left 100, top 700 and scale 2, the point (130, 650) lands
            // at (60, 100).
            final float x = (points.get(i).x - boundingBox.left) * scale;
            final float y = (boundingBox.top - points.get(i).y) * scale;
            if (i == 0) {
                calloutPath.moveTo(x, y);
            } else {
                calloutPath.lineTo(x, y);
            }
        }
        calloutPaint.setColor(annotation.getColor());
        // Borders under one point are drawn one point wide before scaling. Border 0.5 at scale 3
        // gives a 3 px line, and border 2 at scale 3 gives 6 px.
        calloutPaint.setStrokeWidth(Math.max(1, annotation.getBorderWidth()) * scale);
        canvas.drawPath(calloutPath, calloutPaint);
    }
}
