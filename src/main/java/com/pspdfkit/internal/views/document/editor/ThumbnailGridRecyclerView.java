/*
 * Shows page thumbnails in a three-column grid that owns a single selection manager. setDocument
 * must run before anything appears. It gives the listener to the selection manager, installs the
 * grid layout and builds an adapter whose cell width is a third of the display width.
 */
package com.pspdfkit.internal.views.document.editor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.adapters.ThumbnailGridAdapter;

/** The grid of page thumbnails. */
public class ThumbnailGridRecyclerView extends RecyclerView {

    /**
     * Serves both as the grid's span count and as the divisor for the cell width. For example, a
     * 1080 px wide display gives 360 px cells.
     */
    private static final int COLUMNS = 3;

    /** Told when a page is tapped and when the selection of pages changes. */
    public interface Listener {

        /** A page was tapped while pages can't be selected. */
        void onPageClick(int pageIndex);

        void onPageSelectionStateChanged();
    }

    /**
     * Created with the view, so every adapter built by setDocument receives this same instance.
     */
    @NonNull private final ThumbnailGridPageSelectionManager selectionManager = new ThumbnailGridPageSelectionManager();

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        super(context);
    }

    /** Shows the document's pages with their labels; taps and each change of the selection are told to the listener. */
    public void setDocument(@NonNull InternalPdfDocument document, @NonNull PdfConfiguration configuration, @NonNull Listener listener) {
        selectionManager.setThumbnailGridListener(listener);
        setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // The cell width comes from the whole display's width, not from this view's measured
        // width.
        setAdapter(new ThumbnailGridAdapter(getContext(), document, new ThumbnailGridItemStyleConfiguration(android.R.style.TextAppearance_Small, 0),
            listener, selectionManager, configuration, getResources().getDisplayMetrics().widthPixels / COLUMNS, true, false));
    }

    /** Selects pages while they can be selected. */
    @NonNull
    public ThumbnailGridPageSelectionManager getSelectionManager() {
        return selectionManager;
    }
}
