package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A rectangle. */
public class SquareAnnotation extends ShapeAnnotation {
    public SquareAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex, boundingBox);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public SquareAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUARE;
    }
}
