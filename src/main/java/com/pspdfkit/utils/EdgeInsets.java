/*
 * Holds four immutable float insets with value equality, so two instances built from the same
 * numbers compare equal, hash alike and print alike.
 */
package com.pspdfkit.utils;

import androidx.annotation.NonNull;

/** Distances inwards from the four edges of a rectangle. */
public final class EdgeInsets {
    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    /**
     * The arguments go top, left, bottom, right, which is not clockwise from the top; new
     * EdgeInsets(1, 2, 3, 4) has left 2 and right 4.
     */
    public EdgeInsets(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EdgeInsets)) return false;
        EdgeInsets other = (EdgeInsets) o;
        return other.top == top && other.left == left && other.bottom == bottom && other.right == right;
    }

    @Override
    public int hashCode() {
        // Folds the fields in top, left, bottom, right order with factor 31, using each float's
        // bit pattern.
        return ((Float.floatToIntBits(top) * 31 + Float.floatToIntBits(left)) * 31 + Float.floatToIntBits(bottom)) * 31 + Float.floatToIntBits(right);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints as EdgeInsets{top=1.0, left=2.0, bottom=3.0, right=4.0} for the insets in the
        // example above.
        return "EdgeInsets{top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + '}';
    }
}
