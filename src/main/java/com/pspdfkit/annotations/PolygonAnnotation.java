/*
 * A closed polygon whose vertices pass straight through to BaseLineAnnotation's point list, so
 * setting them recomputes the bounding box; isResizable reports false.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/** A closed shape through points. */
public class PolygonAnnotation extends BaseLineAnnotation {

    public PolygonAnnotation(int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex);
        setPoints(points);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public PolygonAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYGON;
    }

    @NonNull
    public List<PointF> getPoints() {
        // Returns copies, so editing them changes nothing until they are passed back to setPoints.
        return getPointList();
    }

    public void setPoints(@NonNull List<PointF> points) {
        setPointList(points);
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
