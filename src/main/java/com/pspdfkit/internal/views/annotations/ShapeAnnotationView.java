/*
 * On each draw, builds a path for the annotation in this view's pixels. It asks the document view
 * for the page's PDF-to-layout matrix, shifts it by this view's position, and maps the box, ink
 * lines or points through it. The path is filled when the fill colour has alpha and the type is
 * neither ink nor line, then stroked when there is a visible border. refresh only invalidates, so
 * each change shows at the next frame.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

import java.util.List;

/**
 * Draws a shape annotation (ink, line, polyline, polygon, square, circle) with the platform's
 * canvas: its outline in the annotation's colour and border width, filled with its fill colour,
 * placed on the page as the document view shows it. It shows its annotation at once.
 */
public class ShapeAnnotationView extends View implements AnnotationView<Annotation>, Recyclable {
    private final DocumentView documentView;
    @Nullable private Annotation annotation;
    @NonNull private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on every draw, since zoom, scroll and this view's position change between frames.
     */
    @NonNull private final Matrix pdfToViewMatrix = new Matrix();
    /**
     * One path reused for every frame and reset before each build.
     */
    @NonNull private final Path path = new Path();

    public ShapeAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, DocumentView documentView) {
        super(context);
        this.documentView = documentView;
        // Round caps and joins keep the ends of thick ink strokes and the corners of polylines
        // smooth.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        this.annotation = annotation;
        refreshBoundingBox();
        refresh();
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public void refresh() {
        invalidate();
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        final Annotation annotation = this.annotation;
        if (annotation == null) {
            return;
        }
        // Points are in PDF coordinates of the page; the view sits in the page layout at its left/top.
        documentView.getPdfToPageLayoutTransformation(annotation.getPageIndex(), pdfToViewMatrix);
        // The matrix maps into the page layout. Subtracting this view's left and top maps into
        // this view instead, so layout point (120, 80) in a view at (100, 50) lands at (20, 30).
        pdfToViewMatrix.postTranslate(-getLeft(), -getTop());
        // Annotation alpha runs from 0 to 1 and paint alpha from 0 to 255: 0.5 gives 127.5,
        // rounded to 128.
        final int alpha = Math.round(annotation.getAlpha() * 255);
        strokePaint.setColor(annotation.getColor());
        // setAlpha after setColor replaces the colour's own alpha with the annotation's.
        strokePaint.setAlpha(alpha);
        // mapRadius scales the border width by the matrix, so a 2 pt border at zoom 3 draws about
        // 6 px wide.
        strokePaint.setStrokeWidth(pdfToViewMatrix.mapRadius(annotation.getBorderWidth()));
        fillPaint.setColor(annotation.getFillColor());
        // The fill colour's own alpha is multiplied by the annotation's. Fill alpha 128 at
        // annotation alpha 128 gives 128 * 128 / 255 = 64 after integer division.
        fillPaint.setAlpha(Color.alpha(annotation.getFillColor()) * alpha / 255);

        path.reset();
        final AnnotationType type = annotation.getType();
        if (type == AnnotationType.SQUARE || type == AnnotationType.CIRCLE) {
            final RectF rect = annotation.getBoundingBox();
            pdfToViewMatrix.mapRect(rect);
            // Mapping flips y, so sort puts top above bottom again before the inset.
            rect.sort();
            // Insetting by half the stroke keeps the stroke's outer edge on the box: a 6 px stroke
            // moves each edge 3 px in.
            final float inset = strokePaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            if (type == AnnotationType.SQUARE) {
                path.addRect(rect, Path.Direction.CW);
            } else {
                path.addOval(rect, Path.Direction.CW);
            }
        } else if (type == AnnotationType.INK) {
            // Each ink line becomes its own open subpath of the one shared path.
            for (List<PointF> line : ((InkAnnotation) annotation).getLines()) {
                addPolyline(line, false);
            }
        } else {
            // Every other type takes its points from PresentationUtils, and only POLYGON is
            // closed.
            addPolyline(PresentationUtils.getPoints(annotation), type == AnnotationType.POLYGON);
        }
        // Ink and line shapes are never filled, and a fill with alpha 0 is skipped.
        if (Color.alpha(annotation.getFillColor()) != 0 && type != AnnotationType.INK && type != AnnotationType.LINE) {
            canvas.drawPath(path, fillPaint);
        }
        // Stroked only with a positive border width and a colour other than 0, which is
        // transparent.
        if (annotation.getBorderWidth() > 0 && annotation.getColor() != Color.TRANSPARENT) {
            canvas.drawPath(path, strokePaint);
        }
    }

    private void addPolyline(@NonNull List<PointF> points, boolean closed) {
        // One two-element buffer is reused for every point mapped.
        final float[] point = new float[2];
        for (int i = 0; i < points.size(); i++) {
            point[0] = points.get(i).x;
            point[1] = points.get(i).y;
            pdfToViewMatrix.mapPoints(point);
            // The first point starts a new subpath, so separate ink lines aren't joined to each
            // other.
            if (i == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
        }
        // An empty list adds nothing and is not closed.
        if (closed && !points.isEmpty()) {
            path.close();
        }
    }

    @Override
    public void recycle() {
        // With the annotation dropped, onDraw draws nothing until the next setAnnotation.
        annotation = null;
    }
}
