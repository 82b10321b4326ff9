package com.pspdfkit.internal.views.document.editor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The grid of page thumbnails. */
public class ThumbnailGridRecyclerView extends RecyclerView {

    /** Told when a page is tapped and when the selection of pages changes. */
    public interface Listener {

        /** A page was tapped while pages can't be selected. */
        void onPageClick(int pageIndex);

        void onPageSelectionStateChanged();
    }

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        super(context);
    }
}
