/*
 * Stores a two-point line through BaseLineAnnotation's point list. Instances made by
 * createCalibrationLineAnnotation carry a flag that lives only in this object, not in the
 * properties.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.Arrays;
import java.util.List;

/** A straight line between two points. */
public class LineAnnotation extends BaseLineAnnotation {
    /**
     * Set only by the factory; objects built from a property map always start false.
     */
    private boolean calibration;

    public LineAnnotation(int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        super(pageIndex);
        setPoints(start, end);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public LineAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    /** A line that the user draws to set a measurement scale; it is not added to the document. */
    @NonNull
    public static LineAnnotation createCalibrationLineAnnotation(int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        LineAnnotation line = new LineAnnotation(pageIndex, start, end);
        line.calibration = true;
        return line;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    /** Whether this line only sets a measurement scale. */
    public boolean isCalibration() {
        return calibration;
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() {
        List<PointF> points = getPointList();
        // Fewer than two stored points yield a pair of (0,0) points rather than an error, and any
        // points past the second are ignored.
        return points.size() < 2 ? new Pair<>(new PointF(), new PointF()) : new Pair<>(points.get(0), points.get(1));
    }

    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        // Copies both points; the bounding box follows from them, padded by half the line width
        // plus one.
        setPointList(Arrays.asList(new PointF(start.x, start.y), new PointF(end.x, end.y)));
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
