/*
 * Replaces the grid's fixed span count with as many columns of the given item width as the width
 * allows, never fewer than the minimum. It recomputes before every layout pass, so a resize or
 * rotation changes the column count.
 */
package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A grid that fits as many columns of the given width as its width takes, but never fewer than the minimum. */
public class AutoSpanGridLayoutManager extends GridLayoutManager {

    private final int minColumns;
    private final int itemWidthPx;

    public AutoSpanGridLayoutManager(@NonNull Context context, int minColumns, int itemWidthPx) {
        super(context, minColumns);
        this.minColumns = minColumns;
        this.itemWidthPx = itemWidthPx;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Width available for items, inside the padding.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the constructor's span count, minColumns, is
        // kept.
        if (width > 0) {
            // Example: 700 px wide with 200 px items and a minimum of 2 gives max(2, 3) = 3
            // columns.
            setSpanCount(Math.max(minColumns, width / itemWidthPx));
        }
        super.onLayoutChildren(recycler, state);
    }
}
