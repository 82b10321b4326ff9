/*
 * Paints a solid background into the gap that opens between rows while a swiped bookmark row is
 * removed and the remaining rows animate into place. It reads the last action state recorded by
 * the touch helper. It draws only when that state is a swipe, the item animator is running, and a
 * color has been set.
 */
package com.pspdfkit.internal.views.utils.bookmarks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BookmarksItemDecoration extends RecyclerView.ItemDecoration {
    private Paint backgroundPaint;
    private final BookmarksItemTouchHelper touchHelper;

    public BookmarksItemDecoration(final BookmarksItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void onDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.State state) {
        if (backgroundPaint == null) {
            return;
        }

        // Check if we're swiping, and if we have animations.
        final boolean swiping = touchHelper.getLastSeenActionState() == ItemTouchHelper.ACTION_STATE_SWIPE;
        if (!swiping || !recyclerView.getItemAnimator().isRunning()) {
            return;
        }

        final int width = recyclerView.getWidth();
        final int childCount = recyclerView.getLayoutManager().getChildCount();

        int fillTop = 0;
        int fillBottom = 0;
        View topView = null;
        View bottomView = null;

        // Use decoration to fill the blank space that's being added between views.
        for (int i = 0; i < childCount; i++) {
            // topView ends as the last child shifted upward and bottomView as the first child
            // shifted downward, so together they bound the gap.
            final View view = recyclerView.getLayoutManager().getChildAt(i);
            if (view.getTranslationY() < 0) {
                topView = view;
            } else if (view.getTranslationY() > 0 && bottomView == null) {
                bottomView = view;
            }
        }

        if (topView != null && bottomView != null) {
            // The fill runs between the drawn edges. A topView with bottom 300 and translationY
            // -100 starts it at 200, and a bottomView with top 400 and translationY 50 ends it at
            // 450.
            fillTop = topView.getBottom() + (int) topView.getTranslationY();
            fillBottom = bottomView.getTop() + (int) bottomView.getTranslationY();
        } else if (topView != null) {
            fillTop = topView.getBottom() + (int) topView.getTranslationY();
            fillBottom = topView.getBottom();
        } else if (bottomView != null) {
            fillTop = bottomView.getTop();
            fillBottom = bottomView.getTop() + (int) bottomView.getTranslationY();
        }

        // When no child is translated, both bounds stay 0 and the rectangle is empty.
        canvas.drawRect(0, fillTop, width, fillBottom, backgroundPaint);
    }

    /**
     * Until this is called, onDraw draws nothing.
     */
    public void setBackgroundColor(final int color) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(color);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }
}
