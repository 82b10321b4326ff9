/*
 * Adapts ItemTouchHelper to the thumbnail grid: long-press starts a drag in any direction, swiping
 * is off, and each stage of a drag goes to the listener. A drag reports onPagePicked when it
 * starts, onPageMoved for each swap of two items, and onPageDropped once the item is released.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper class that implements drag & drop support for thumbnail grid.
 */
public class ThumbnailGridTouchHelper extends ItemTouchHelper.Callback {

    private final ThumbnailGridDragAndDropListener thumbnailGridDragAndDropListener;

    public ThumbnailGridTouchHelper(@NonNull ThumbnailGridDragAndDropListener dragAndDropListener) {
        super();
        thumbnailGridDragAndDropListener = dragAndDropListener;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the base class has reset the dragged view, so the listener sees the drop
        // last.
        thumbnailGridDragAndDropListener.onPageDropped(viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Nothing should happen on swipe.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = 0;
        // Grid items can move to neighbours on any side, so all four directions are allowed.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped; returning false leaves the adapter and
        // the listener untouched.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        thumbnailGridDragAndDropListener.onPageMoved(source, target);
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives when a drag ends, often with a null holder, so only a starting
        // drag reports a pick.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            thumbnailGridDragAndDropListener.onPagePicked(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
