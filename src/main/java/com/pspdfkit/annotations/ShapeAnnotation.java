/*
 * Base for shape annotations, created from a page index with an optional bounding box or from an
 * engine property map. Its border colour is another name for the annotation's general colour, and
 * it counts as a measurement whenever its properties hold a measurement scale.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.RectF;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A shape with a border and a fill: a square, a circle, or a line through points. */
public abstract class ShapeAnnotation extends Annotation {
    protected ShapeAnnotation(int pageIndex) {
        super(pageIndex);
    }

    protected ShapeAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        // The box is set after the base constructor, so subclasses such as SquareAnnotation start
        // with their bounds.
        setBoundingBox(boundingBox);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public ShapeAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    /** The colour of the border, which is the annotation's colour. */
    @ColorInt
    public int getBorderColor() {
        return getColor();
    }

    public void setBorderColor(@ColorInt int color) {
        // Writing the border colour changes the annotation's colour, because the two are the same
        // value.
        setColor(color);
    }

    @Override
    public boolean isMeasurement() {
        // Only whether the key is present matters: a stored scale of any value makes the shape a
        // measurement.
        return getProperties().containsKey(MEASUREMENT_SCALE);
    }
}
