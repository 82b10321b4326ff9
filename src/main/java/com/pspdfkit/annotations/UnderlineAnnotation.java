/*
 * Underlines text over a list of rectangles, or wraps engine properties. Rectangle storage and the
 * highlighted text come from the text-markup base; only the reported UNDERLINE type is set here.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.List;

/** Underlines text. */
public class UnderlineAnnotation extends TextMarkupAnnotation {
    public UnderlineAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public UnderlineAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.UNDERLINE;
    }
}
