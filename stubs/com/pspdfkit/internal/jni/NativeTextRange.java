// Stand-in for the native PDF engine, which can't be had: a range of characters of a text.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeTextRange {
    private final int start;
    private final int length;

    /** The rects of the range on the page are not used by the stand-in. */
    public NativeTextRange(int start, int length, @NonNull ArrayList<RectF> rects, @NonNull ArrayList<RectF> markupRects) {
        this.start = start;
        this.length = length;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
