/*
 * Represents an open polyline annotation, built from a page index and a list of points or from
 * engine-held properties. The points are kept in the point-list storage of the base line class,
 * and the annotation reports the POLYLINE type and cannot be resized.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/** An open line through points. */
public class PolylineAnnotation extends BaseLineAnnotation {

    public PolylineAnnotation(int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex);
        // The points are stored right after the base constructor returns, so the new annotation
        // has its geometry before anyone sees it.
        setPoints(points);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public PolylineAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYLINE;
    }

    @NonNull
    public List<PointF> getPoints() {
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
