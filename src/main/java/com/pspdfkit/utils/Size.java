package com.pspdfkit.utils;

import androidx.annotation.NonNull;

/** A width and a height, in PDF points unless said otherwise. */
public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @NonNull
    @Override
    public String toString() {
        return "Size{" + width + " x " + height + '}';
    }
}
