// Stand-in for the native PDF engine, which can't be had: distances and areas of PDF points in a scale's real units.
package com.pspdfkit.internal.jni;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeMeasurementCalculator {

    private NativeMeasurementCalculator() {
    }

    /** The length of the polyline through the points. */
    public static double getMeasurementDistance(@NonNull ArrayList<PointF> points, @NonNull NativeMeasurementScale scale) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += Math.hypot(points.get(i).x - points.get(i - 1).x, points.get(i).y - points.get(i - 1).y);
        }
        return notBelowAsFloat(length * scale.factor());
    }

    /** The area of the polygon through the points (shoelace formula). */
    public static double getMeasurementArea(@NonNull ArrayList<PointF> points, @NonNull NativeMeasurementScale scale) {
        double twiceArea = 0;
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            twiceArea += (double) a.x * b.y - (double) b.x * a.y;
        }
        return notBelowAsFloat(Math.abs(twiceArea) / 2 * scale.factor() * scale.factor());
    }

    /** The area of the ellipse with the given width and height. */
    public static double getMeasurementCircularArea(double width, double height, @NonNull NativeMeasurementScale scale) {
        return notBelowAsFloat(Math.PI * width / 2 * height / 2 * scale.factor() * scale.factor());
    }

    /**
     * The value as the SDK takes it on, a float, rounded up: the nearest float may lie just below the value
     * (150 pt at 1 in = 4 ft is 8.3333333 ft, the nearest float 8.3333330), and the labels cut inch fractions
     * off rather than rounding them (8'-3 15/16" for 8'-4").
     */
    private static double notBelowAsFloat(double value) {
        float rounded = (float) value;
        return rounded < value ? Math.nextUp(rounded) : rounded;
    }
}
