/*
 * Strikes out text over a list of rectangles, or wraps engine properties. Everything except the
 * reported STRIKEOUT type comes from the text-markup base class.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.List;

/** Strikes text out. */
public class StrikeOutAnnotation extends TextMarkupAnnotation {
    public StrikeOutAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public StrikeOutAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STRIKEOUT;
    }
}
