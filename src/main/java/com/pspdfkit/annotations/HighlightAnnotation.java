/*
 * Passes its rectangles up to TextMarkupAnnotation and reports HIGHLIGHT as its type; it adds no
 * state of its own.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.List;

/** Highlights text. */
public class HighlightAnnotation extends TextMarkupAnnotation {
    public HighlightAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public HighlightAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.HIGHLIGHT;
    }
}
