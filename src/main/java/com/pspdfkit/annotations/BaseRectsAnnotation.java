/*
 * Stores marked-up areas as a list of rectangles and keeps the bounding box equal to their union.
 * Both reading and writing copy the rectangles, so the stored ones are never shared with callers.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.ArrayList;
import java.util.List;

/** An annotation that covers a list of rectangles, such as marked-up lines of text. */
public abstract class BaseRectsAnnotation extends Annotation {
    protected BaseRectsAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public BaseRectsAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    /** The rectangles, in PDF coordinates. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<RectF> getRects() {
        List<RectF> rects = getProperties().get(RECTS, List.class);
        List<RectF> copy = new ArrayList<>();
        if (rects != null) for (RectF rect : rects) copy.add(new RectF(rect));
        return copy;
    }

    /** Sets the rectangles; the bounding box becomes their union. */
    public void setRects(@NonNull List<RectF> rects) {
        List<RectF> copy = new ArrayList<>();
        RectF union = null;
        for (RectF rect : rects) {
            // Normalises each rectangle so that top is the larger y and right the larger x; for
            // example, left 50, top 10, right 20, bottom 30 becomes 20, 30, 50, 10.
            RectF sorted = new RectF(Math.min(rect.left, rect.right), Math.max(rect.top, rect.bottom), Math.max(rect.left, rect.right), Math.min(rect.top, rect.bottom));
            copy.add(sorted);
            if (union == null) union = new RectF(sorted);
            else union.set(Math.min(union.left, sorted.left), Math.max(union.top, sorted.top), Math.max(union.right, sorted.right), Math.min(union.bottom, sorted.bottom));
        }
        getProperties().put(RECTS, copy);
        // With an empty list the rectangles are cleared, but the bounding box is left as it was.
        if (union != null) setBoundingBox(union);
    }

    @Override
    public boolean isResizable() {
        // Fixed at false for every subclass that does not override it.
        return false;
    }
}
