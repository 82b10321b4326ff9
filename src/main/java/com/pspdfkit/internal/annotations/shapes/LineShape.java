/*
 * Turns the polyline drawing into a single segment: whatever points are set, only the first and
 * the last reach the parent, so the line ends and drawing work on one segment.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;
import java.util.List;

/** A straight line from its first point to its last, with its line ends. */
public class LineShape extends PolylineShape {

    public LineShape(int color, int fillColor, float thickness, float alpha, @NonNull BorderStylePreset borderStylePreset,
                     @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, thickness, alpha, borderStylePreset, lineEnds);
    }

    /** Only the first and the last point are kept. */
    @Override
    public void setPoints(@NonNull List<PointF> points) {
        // Example: five points pass on points 0 and 4; lists of two or fewer, empty included, pass
        // through unchanged.
        super.setPoints(points.size() <= 2 ? points : Arrays.asList(points.get(0), points.get(points.size() - 1)));
    }
}
