/*
 * Shared base for the text-markup kinds. They are placed as a list of rectangles through the
 * rectangle-based base class or wrapped from engine properties, and they expose the page text
 * found under those rectangles.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.List;

/** An annotation that marks up text: highlight, strike-out, underline or squiggly line. */
public abstract class TextMarkupAnnotation extends BaseRectsAnnotation {
    protected TextMarkupAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public TextMarkupAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    /** The text of the page under the annotation, as the engine found it; empty when unknown. */
    @NonNull
    public String getHighlightedText() {
        // Gives an empty string instead of null when no text is stored, so callers can use the
        // result without a null check.
        return getProperties().getString(HIGHLIGHTED_TEXT, "");
    }
}
