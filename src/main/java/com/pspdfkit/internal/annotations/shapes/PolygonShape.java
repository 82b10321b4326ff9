/*
 * Draws a polygon from the inherited points. It builds one closed path, plain or cloudy, in
 * unscaled coordinates and scales it by the zoom. It fills the path when a visible fill paint is
 * given, strokes it, and then writes any measurement label at the mean of the vertices.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/** A closed shape through its points, filled; a measurement shows its area at its centre. */
public class PolygonShape extends BaseLineShape {
    /**
     * Reused for every draw and reset first, so drawing allocates no new path.
     */
    private final Path path = new Path();

    public PolygonShape(int color, int fillColor, float thickness, float alpha, @NonNull BorderStylePreset borderStylePreset) {
        super(color, fillColor, thickness, alpha, borderStylePreset);
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale) {
        // One point or none gives no path and no label.
        if (points.size() < 2) {
            return;
        }
        path.reset();
        if (hasCloudyBorderEffect()) {
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(points, unscaledBorderEffectIntensity, path, true);
        } else {
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            path.close();
        }
        // The path is built at zoom 1 and scaled afterwards, so the cloud geometry comes from the
        // unscaled points whatever the zoom.
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        path.transform(matrix);
        // A colour int of 0 is fully transparent, so the fill is skipped; the fill comes before
        // the stroke so the outline stays on top.
        if (fillPaint != null && fillPaint.getColor() != 0) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, paint);
        if (measurementDisplayText != null) {
            // This is the mean of the vertices, not the area's centroid: (0,0), (4,0), (4,4),
            // (0,4) give (2, 2). The label call gets this unscaled point together with the scale.
            float x = 0;
            float y = 0;
            for (PointF point : points) {
                x += point.x;
                y += point.y;
            }
            drawMeasurementTextOnPosition(canvas, scale, measurementDisplayText, x / points.size(), y / points.size());
        }
    }
}
