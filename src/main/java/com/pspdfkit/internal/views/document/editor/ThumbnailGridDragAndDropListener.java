/*
 * Callbacks for dragging one page of a thumbnail grid, each passing the RecyclerView holders
 * involved, in the order pickup, moves over other pages, then the drop.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** Told how a page of the thumbnail grid is dragged: picked up, moved over another page, dropped. */
public interface ThumbnailGridDragAndDropListener {

    void onPagePicked(@Nullable RecyclerView.ViewHolder viewHolder);

    void onPageMoved(@NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target);

    void onPageDropped(@NonNull RecyclerView.ViewHolder viewHolder);
}
