/*
 * Holds freehand strokes as a list of point lists in the property map. setLines copies every point
 * and recomputes the bounding box from all of them, padded by half the line width. Line width and
 * line colour read the annotation's border width and colour.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.ArrayList;
import java.util.List;

/** Freehand drawing: lines of points. */
public class InkAnnotation extends Annotation {

    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public InkAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /** The lines, each a list of points in PDF coordinates. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        // An absent INK_LINES entry gives an empty list; each stroke and point is copied, so
        // changes to the result never reach the stored lines.
        List<List<PointF>> lines = getProperties().get(INK_LINES, List.class);
        List<List<PointF>> copy = new ArrayList<>();
        if (lines != null) {
            for (List<PointF> line : lines) {
                List<PointF> points = new ArrayList<>();
                for (PointF point : line) points.add(new PointF(point.x, point.y));
                copy.add(points);
            }
        }
        return copy;
    }

    /** Sets the lines; the bounding box becomes that of their points, widened by the line width. */
    public void setLines(@NonNull List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>();
        RectF bounds = null;
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>();
            for (PointF point : line) {
                points.add(new PointF(point.x, point.y));
                // The first point of any stroke seeds the box, so empty strokes are kept but add
                // nothing to it.
                if (bounds == null) bounds = new RectF(point.x, point.y, point.x, point.y);
                else bounds.set(Math.min(bounds.left, point.x), Math.max(bounds.top, point.y), Math.max(bounds.right, point.x), Math.min(bounds.bottom, point.y));
            }
            copy.add(points);
        }
        getProperties().put(INK_LINES, copy);
        // With no points at all the strokes are still stored, while the bounding box keeps its old
        // value.
        if (bounds != null) {
            // Half the current width, with no extra margin: points spanning x 10 to 40 and y 5 to
            // 25 with width 6 give left 7, top 28, right 43 and bottom 2.
            float inset = getLineWidth() / 2;
            setBoundingBox(new RectF(bounds.left - inset, bounds.top + inset, bounds.right + inset, bounds.bottom - inset));
        }
    }

    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    /** The colour of the lines, which is the annotation's colour. */
    public int getBorderColor() {
        return getColor();
    }
}
