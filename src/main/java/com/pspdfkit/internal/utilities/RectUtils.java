/*
 * Copies lists of rects and removes, in place, each PDF rect that lies inside another rect of the
 * same list.
 */
package com.pspdfkit.internal.utilities;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Helpers for lists of rects. */
public final class RectUtils {
    private RectUtils() {
    }

    /** A new list of copies of the rects. */
    @NonNull
    public static List<RectF> copyList(@NonNull List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        // Each rect is copied, so changes to the copy leave the caller's rects untouched.
        for (RectF rect : rects) copy.add(new RectF(rect));
        return copy;
    }

    /** Removes each PDF rect (top above bottom) that lies inside another one of the list; of equal rects one stays. */
    public static void removeContainedPdfRects(@NonNull List<RectF> rects) {
        // Walking from the end means that removing index i never moves the rects still to be
        // checked. For example, with A = (left 0, top 10, right 10, bottom 0) and B = (2, 8, 8,
        // 2), B lies inside A and is removed. Of two equal rects only the later one meets j < i,
        // so the first one stays.
        for (int i = rects.size() - 1; i >= 0; i--) {
            RectF inner = rects.get(i);
            for (int j = 0; j < rects.size(); j++) {
                RectF outer = rects.get(j);
                // PDF y grows upward, so containment needs the outer top to be at least, and the
                // outer bottom at most, those of the inner rect.
                if (i != j && outer.left <= inner.left && outer.right >= inner.right && outer.top >= inner.top && outer.bottom <= inner.bottom
                    && (!outer.equals(inner) || j < i)) {
                    rects.remove(i);
                    break;
                }
            }
        }
    }
}
