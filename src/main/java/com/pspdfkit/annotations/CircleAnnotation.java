/*
 * Defines the ellipse annotation, whose only geometry is the bounding box handed to
 * ShapeAnnotation. All styling is inherited, and the class adds no state; getType reports CIRCLE.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** An ellipse inside its bounding box. */
public class CircleAnnotation extends ShapeAnnotation {
    public CircleAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex, boundingBox);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public CircleAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLE;
    }
}
