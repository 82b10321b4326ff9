/*
 * Handles drag-to-reorder and swipe-to-delete for bookmark rows in editing mode, and reports both
 * to the listener by adapter position. While a bookmark row is swiped left, it paints a colored
 * background and a right-aligned delete icon, then lets the base class draw the row at its offset.
 * It also records the action state of each draw call so BookmarksItemDecoration can tell when a
 * swipe is in progress.
 */
package com.pspdfkit.internal.views.utils.bookmarks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter;

public class BookmarksItemTouchHelper extends ItemTouchHelper.Callback {
    // A variable to handle drag drop behavior.
    private boolean editing = false;

    // Handle drag and drop, deletion.
    private final DragDropListener listener;

    // Delete gesture parameters.
    private Drawable deleteIcon;
    /**
     * The paint and the icon stay null until setSwipeBackground is called, and onChildDraw skips
     * whichever is null.
     */
    private Paint deleteBackgroundPaint;

    // Last action status.
    private int lastSeenActionState = 0;

    public BookmarksItemTouchHelper(final DragDropListener listener) {
        this.listener = listener;
    }

    public int getLastSeenActionState() {
        return lastSeenActionState;
    }

    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        if (editing) {
            // Drag flags 3 are UP and DOWN, and swipe flag 4 is LEFT, which matches the dX < 0
            // check in onChildDraw.
            return ItemTouchHelper.Callback.makeMovementFlags(3, 4);
        } else {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return editing;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return editing;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        listener.onItemDeleted(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // This is the only place the field is written, so between draws it keeps the state of the
        // most recent call.
        lastSeenActionState = actionState;

        // Only a leftward offset on a bookmark holder gets the delete background. Background and
        // icon are drawn before super, so the translated row covers them and only the uncovered
        // strip on the right shows.
        if (viewHolder instanceof BookmarkListAdapter.BookmarkViewHolder && dX < 0) {
            // Draw deleting gesture background.
            final BookmarkListAdapter.BookmarkViewHolder holder = (BookmarkListAdapter.BookmarkViewHolder) viewHolder;
            if (deleteBackgroundPaint != null) {
                c.drawRect(
                        holder.itemView.getLeft(),
                        holder.itemView.getTop(),
                        holder.itemView.getRight(),
                        holder.itemView.getBottom(),
                        deleteBackgroundPaint);
            }
            // Draw background icon.
            if (deleteIcon != null) {
                final int halfHeight = holder.itemView.getHeight() / 2;
                final int iconMargin = ViewUtils.dpToPx(recyclerView.getContext(), 8);
                final int deleteTop = holder.itemView.getTop() + halfHeight;
                // The icon sits a margin in from the right edge and is centered vertically. A row
                // with right 1000, top 200 and height 100, a 48 px icon and an 8 dp margin of 16
                // px gives bounds 936, 226, 984, 274.
                deleteIcon.setBounds(holder.itemView.getRight()-deleteIcon.getIntrinsicWidth() - iconMargin,
                        deleteTop-deleteIcon.getIntrinsicHeight()/2,
                        holder.itemView.getRight() - iconMargin,
                        deleteTop+deleteIcon.getIntrinsicHeight()/2);
                deleteIcon.draw(c);
            }
        }

        // Draw item rows.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Every move is accepted with no check on row type, and returning true lets ItemTouchHelper
     * treat the holder as moved to the target position.
     */
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    public void setEditing(final boolean editing) {
        this.editing = editing;
    }

    /**
     * Each call replaces the Paint, and the icon may be null, in which case only the background is
     * drawn.
     */
    public void setSwipeBackground(final int color, Drawable deleteIcon) {
        this.deleteIcon = deleteIcon;
        this.deleteBackgroundPaint = new Paint();
        this.deleteBackgroundPaint.setColor(color);
        this.deleteBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public interface DragDropListener {
        void onItemMoved(final int oldPosition, final int newPosition);
        void onItemDeleted(final int position);
    }
}
