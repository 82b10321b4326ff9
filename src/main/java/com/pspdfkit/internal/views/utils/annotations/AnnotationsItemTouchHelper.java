/*
 * Drives drag-to-reorder for a RecyclerView of annotation rows, with swiping turned off. Dragging
 * is allowed only in editing mode and only for rows of view type 1 that the listener accepts.
 * onChildDraw clamps a dragged row's vertical offset so it stays within the run of same-type rows
 * on screen. onMove rejects any move whose path crosses a row of another type, and reports
 * accepted moves to the listener.
 */
package com.pspdfkit.internal.views.utils.annotations;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AnnotationsItemTouchHelper extends ItemTouchHelper.Callback {
    private boolean editing = false;
    private final DragDropListener listener;

    public AnnotationsItemTouchHelper(final DragDropListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the rows directly above the holder that are laid out and share its view type,
     * stopping at the first that is not. For a holder at layout position 4 whose rows 3 and 2
     * match and whose row 1 differs, the result is 2.
     */
    private int countValidItemsAbove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        final int type = viewHolder.getItemViewType();
        int count = 0;
        int position = viewHolder.getLayoutPosition() - 1;
        while (position >= 0 && isValid(recyclerView, position, type)) {
            count++;
            position--;
        }
        return count;
    }

    private int countValidItemsBelow(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final int itemCount) {
        final int type = viewHolder.getItemViewType();
        int count = 0;
        int position = viewHolder.getLayoutPosition() + 1;
        while (position < itemCount && isValid(recyclerView, position, type)) {
            count++;
            position++;
        }
        return count;
    }

    /**
     * A position counts only if its holder is currently laid out, so a row with no attached holder
     * ends the run just like a row of another type.
     */
    private boolean isValid(final RecyclerView recyclerView, final int position, final int type) {
        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        return viewHolder != null && viewHolder.getItemViewType() == type;
    }

    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Drag flags 3 combine ItemTouchHelper.UP and DOWN, and the swipe flags stay 0 in every
        // case.
        if (editing && viewHolder.getItemViewType() == 1 && listener.canBeDragged(viewHolder.getAdapterPosition())) {
            return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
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
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // We don't need to handle swiping.
    }

    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // Without an adapter the method returns before calling super, so the row is not drawn with
        // any offset this frame.
        if (recyclerView.getAdapter() == null) {
            return;
        }

        final int itemHeight = viewHolder.itemView.getHeight();
        // Caps the offset at whole rows of the same type. With rows 100 px tall and two matching
        // rows above, an upward dY of -350 is drawn as -200.
        if (dY < 0) {
            super.onChildDraw(c, recyclerView, viewHolder, dX,
                    Math.max(dY, -countValidItemsAbove(recyclerView, viewHolder) * itemHeight),
                    actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX,
                    Math.min(dY, countValidItemsBelow(recyclerView, viewHolder, recyclerView.getAdapter().getItemCount()) * itemHeight),
                    actionState, isCurrentlyActive);
        }
    }

    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        if (source.getItemViewType() == 1
                && target.getItemViewType() == 1
                && listener.canBeDragged(source.getAdapterPosition())) {

            // Don't allow dragging over non annotation-rows.
            if (recyclerView.getAdapter() != null) {
                // Every position from the lower index up to, but not including, the higher one
                // must be type 1. Moving from 2 to 5 checks 2, 3 and 4, and the endpoint 5 is
                // already covered by the target type check.
                final int from = source.getAdapterPosition();
                final int to = target.getAdapterPosition();
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        if (recyclerView.getAdapter().getItemViewType(i) != 1) {
                            return false;
                        }
                    }
                } else {
                    for (int i = to; i < from; i++) {
                        if (recyclerView.getAdapter().getItemViewType(i) != 1) {
                            return false;
                        }
                    }
                }
                // Notify our listener!
                listener.onItemMoved(from, to);
                // Returning true tells ItemTouchHelper the holder now sits at the target position,
                // so the listener is expected to have reordered its data by then.
                return true;
            }
        }

        return false;
    }

    /**
     * Gates both long-press dragging and the movement flags.
     */
    public void setEditing(final boolean editing) {
        this.editing = editing;
    }

    /**
     * Both methods receive adapter positions read at the moment of the call.
     */
    public interface DragDropListener {
        void onItemMoved(final int oldPosition, final int newPosition);

        boolean canBeDragged(final int position);
    }
}
