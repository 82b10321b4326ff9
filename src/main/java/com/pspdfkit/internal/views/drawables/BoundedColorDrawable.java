/*
 * Solid colour whose intrinsic size is fixed at construction, so views sized from a drawable's
 * intrinsic dimensions reserve that width and height.
 */
package com.pspdfkit.internal.views.drawables;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;

/** A colour of a given size: it takes the room of what it stands in for, e.g. a page not rendered yet. */
public class BoundedColorDrawable extends ColorDrawable {
    private final int width;
    private final int height;

    public BoundedColorDrawable(@ColorInt int color, int width, int height) {
        super(color);
        this.width = width;
        this.height = height;
    }

    /**
     * A plain Drawable reports -1, meaning no intrinsic size.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
