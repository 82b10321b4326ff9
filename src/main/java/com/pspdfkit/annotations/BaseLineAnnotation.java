/*
 * Keeps the points and line-end glyphs of line-shaped annotations in the property map, and derives
 * the bounding box from the points whenever a subclass sets them. Line width is the border width
 * under another name. A line counts as a measurement when its properties hold a measurement scale.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.ArrayList;
import java.util.List;

/** A line through points: a line, a polyline or a polygon. */
public abstract class BaseLineAnnotation extends ShapeAnnotation {

    protected BaseLineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public BaseLineAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    protected List<PointF> getPointList() {
        // Each point is copied, so changing a returned point never alters the stored ones; without
        // a POINTS entry the list is empty.
        List<PointF> points = getProperties().get(POINTS, List.class);
        List<PointF> copy = new ArrayList<>();
        if (points != null) for (PointF point : points) copy.add(new PointF(point.x, point.y));
        return copy;
    }

    /** Sets the points; the bounding box becomes theirs, widened by the line width. */
    protected void setPointList(@NonNull List<PointF> points) {
        // The points are handed over before the empty check, so an empty list is still passed on
        // while the bounding box keeps its old value.
        getInternal().setPointsWithoutCoreSync(points);
        if (points.isEmpty()) return;
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            bounds.set(Math.min(bounds.left, point.x), Math.max(bounds.top, point.y), Math.max(bounds.right, point.x), Math.min(bounds.bottom, point.y));
        }
        // The padding is half the line width current at this call, plus one; for example, points
        // (10,20) and (30,5) with width 4 give inset 3 and a box with left 7, top 23, right 33 and
        // bottom 2.
        float inset = getLineWidth() / 2 + 1;
        setBoundingBox(new RectF(bounds.left - inset, bounds.top + inset, bounds.right + inset, bounds.bottom - inset));
    }

    /** The glyphs at the start and the end of the line. */
    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        // The stored values are ordinals and default to 0 (NONE); a stored value outside
        // LineEndType's range makes the array lookup throw ArrayIndexOutOfBoundsException.
        return new Pair<>(LineEndType.values()[getProperties().getInteger(LINE_END_START, 0)],
            LineEndType.values()[getProperties().getInteger(LINE_END_END, 0)]);
    }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        getProperties().put(LINE_END_START, start.ordinal());
        getProperties().put(LINE_END_END, end.ordinal());
    }

    @Override
    public boolean isMeasurement() {
        return getProperties().containsKey(MEASUREMENT_SCALE);
    }
}
