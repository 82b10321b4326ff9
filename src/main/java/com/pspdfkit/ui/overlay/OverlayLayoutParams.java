/*
 * Layout parameters that carry where a view sits on a page: the rectangle in PDF coordinates as a
 * PageRect, and how the view reacts when the page is zoomed.
 */
package com.pspdfkit.ui.overlay;

import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PageRect;

/** Places a view over a page at a rectangle in PDF coordinates. */
public class OverlayLayoutParams extends ViewGroup.LayoutParams {

    /** How the view follows the page when it is zoomed. */
    public enum SizingMode {
        /** The view keeps its size. */
        NONE,
        /** The view is laid out again at the rectangle's new size. */
        LAYOUT,
        /** The view is scaled with the page. */
        SCALE
    }

    @NonNull public final PageRect pageRect;
    /**
     * Not final, so the sizing mode can be changed after construction.
     */
    @NonNull public SizingMode sizingMode;

    public OverlayLayoutParams(@NonNull RectF pageRect, @NonNull SizingMode sizingMode) {
        // Both base sizes are WRAP_CONTENT; the place and size on the page come from pageRect.
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.pageRect = new PageRect(pageRect);
        this.sizingMode = sizingMode;
    }
}
