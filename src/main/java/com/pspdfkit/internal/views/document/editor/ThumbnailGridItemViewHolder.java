/*
 * Routes the taps and window attaches of one thumbnail grid cell to either the page selection
 * manager or the grid listener. The constructor installs both handlers once, and setSelectable
 * decides what later taps mean. The activated state is read and written directly on the item view.
 */
package com.pspdfkit.internal.views.document.editor;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds a page of the thumbnail grid. A tap selects or deselects the page while pages can be selected, else it is
 * reported to the listener; when the page is attached at its position, the selection manager learns of it.
 */
public class ThumbnailGridItemViewHolder extends RecyclerView.ViewHolder {

    /** The thumbnail's render in progress, if any. */
    @Nullable public Disposable disposable;

    /** The bitmap the thumbnail is rendered into, from the bitmap pool. */
    @Nullable public Bitmap pageBitmap;

    @NonNull private final ThumbnailGridItemView documentEditorPageView;

    /**
     * Read on every tap. While false, taps go to the listener instead of toggling selection.
     */
    private boolean selectable;

    public ThumbnailGridItemViewHolder(
        @NonNull ThumbnailGridItemView itemView,
        @NonNull ThumbnailGridRecyclerView.Listener listener,
        @NonNull ThumbnailGridPageSelectionManager selectionManager
    ) {
        super(itemView);
        documentEditorPageView = itemView;
        itemView.setOnClickListener(v -> {
            if (selectable) {
                selectionManager.toggleSelection(this);
            } else if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onPageClick(getBindingAdapterPosition());
            }
        });
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                // Runs on every attach, including when a recycled view is attached again, so the
                // selection manager sees the holder at each new position.
                selectionManager.onViewHolderDirty(ThumbnailGridItemViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {}
        });
    }

    @NonNull
    public ThumbnailGridItemView getDocumentEditorPageView() {
        return documentEditorPageView;
    }

    public boolean isActivated() {
        return itemView.isActivated();
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
