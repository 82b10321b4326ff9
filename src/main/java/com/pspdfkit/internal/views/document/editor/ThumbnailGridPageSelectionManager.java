package com.pspdfkit.internal.views.document.editor;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.utils.PdfLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ThumbnailGrid page selection manager handles the selection and deselection of pages in the grid, as well as saving and restoring the state.
 */
public class ThumbnailGridPageSelectionManager {

    private static final String LOG_TAG = "PSPDFKit.ThumbnailGrid";

    // Keeps a mapping of each view holder to its current adapter position. Weak references are used so that
    // view holders that are being recycled are not kept alive.
    private final ViewHolderTracker viewHolderTracker = new ViewHolderTracker();
    /**
     * Holds adapter positions, not page objects, so moves must be mirrored here through
     * onPageMoved or the selection stays on the old slot.
     */
    private final HashSet<Integer> pageSelectionTracker = new HashSet<>();
    private @Nullable ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    private boolean isDragging;
    private boolean isPageSelectable;

    /**
     * Index used for highlighting viewholder that was just created. This field will be used in cases where
     * viewholders were not yet created when their index was selected.
     */
    private int pendingHighlightIndex = -1;

    /**
     * The map is keyed by the position at the time of binding; a later lookup checks the holder's
     * current position so a holder rebound elsewhere is not returned.
     */
    private class ViewHolderTracker {
        private final SparseArray<WeakReference<ThumbnailGridItemViewHolder>> viewHolderByAdapterPosition = new SparseArray<>();

        @NonNull
        private List<ThumbnailGridItemViewHolder> getAllViewHolders() {
            // Entries whose holder was collected are skipped, so the returned list may be shorter
            // than the map.
            final int size = viewHolderByAdapterPosition.size();
            final List<ThumbnailGridItemViewHolder> viewHolders = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final int adapterIndex = viewHolderByAdapterPosition.keyAt(i);
                final WeakReference<ThumbnailGridItemViewHolder> viewHolderRef = viewHolderByAdapterPosition.get(adapterIndex);
                if (viewHolderRef != null) {
                    final ThumbnailGridItemViewHolder viewHolder = viewHolderRef.get();
                    if (viewHolder != null) {
                        viewHolders.add(viewHolder);
                    }
                }
            }
            return viewHolders;
        }

        @Nullable
        private ThumbnailGridItemViewHolder getViewHolderByAdapterPosition(int adapterPosition) {
            final WeakReference<ThumbnailGridItemViewHolder> viewHolderRef = viewHolderByAdapterPosition.get(adapterPosition);
            if (viewHolderRef == null) {
                return null;
            }
            final ThumbnailGridItemViewHolder viewHolder = viewHolderRef.get();
            // Make sure that the viewholder in the map actually has the same adapter position.
            if (viewHolder != null && viewHolder.getBindingAdapterPosition() == adapterPosition) {
                return viewHolder;
            }
            // Remove stale or mismatching reference.
            viewHolderByAdapterPosition.remove(adapterPosition);
            return null;
        }

        private void refresh(@NonNull ThumbnailGridItemViewHolder viewHolder) {
            // A later bind at the same position replaces the earlier entry, so each position maps
            // to at most one holder.
            viewHolderByAdapterPosition.put(viewHolder.getBindingAdapterPosition(), new WeakReference<>(viewHolder));

            // The pending highlight is consumed once; after it is applied, binding this position
            // again does not highlight it again.
            if (pendingHighlightIndex != RecyclerView.NO_POSITION && viewHolder.getBindingAdapterPosition() == pendingHighlightIndex) {
                ThumbnailGridItemView docEditorPageView = viewHolder.getDocumentEditorPageView();
                docEditorPageView.setHighlighted(true);
                pendingHighlightIndex = RecyclerView.NO_POSITION;
            }
        }
    }

    private boolean isPageSelected(int index) {
        return pageSelectionTracker.contains(index);
    }

    private void refreshAllViewHolders() {
        for (ThumbnailGridItemViewHolder viewHolder : viewHolderTracker.getAllViewHolders()) {
            refreshViewHolder(viewHolder);
        }
    }

    /**
     * The listener is notified even when the add or remove did not change the set, such as
     * selecting an already selected page.
     */
    private void setSelected(ThumbnailGridItemViewHolder vh, boolean selected) {
        if (selected) {
            pageSelectionTracker.add(vh.getBindingAdapterPosition());
        } else {
            pageSelectionTracker.remove(vh.getBindingAdapterPosition());
        }

        if (thumbnailGridListener != null) {
            thumbnailGridListener.onPageSelectionStateChanged();
        }

        refreshViewHolder(vh);
    }

    /**
     * Clears the current selection.
     */
    public void clearSelectedPages() {
        pageSelectionTracker.clear();
        refreshAllViewHolders();

        if (thumbnailGridListener != null) {
            thumbnailGridListener.onPageSelectionStateChanged();
        }
    }

    /**
     * Returns the set of the selected pages.
     */
    @NonNull
    public HashSet<Integer> getSelectedPages() {
        // This is the live set, not a copy, so changes by the caller change the selection without
        // any listener call or view refresh.
        return pageSelectionTracker;
    }

    void onPageDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    /**
     * Only the two positions are swapped. For example, with page 2 selected and 5 not, moving 2 to
     * 5 leaves 5 selected and 2 cleared; when both or neither are selected, nothing changes.
     */
    void onPageMoved(int fromPosition, int toPosition) {
        // Update our selection mapping to handle reordering.
        final boolean fromPositionIsSelected = pageSelectionTracker.contains(fromPosition);
        final boolean toPositionIsSelected = pageSelectionTracker.contains(toPosition);

        if (fromPositionIsSelected != toPositionIsSelected) {
            if (fromPositionIsSelected) {
                pageSelectionTracker.remove(fromPosition);
                pageSelectionTracker.add(toPosition);
            } else {
                pageSelectionTracker.remove(toPosition);
                pageSelectionTracker.add(fromPosition);
            }
        }
    }

    public void onViewHolderDirty(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        // Track the view holder and its adapter position.
        viewHolderTracker.refresh(viewHolder);
        refreshViewHolder(viewHolder);
    }

    /**
     * Call this to refresh a given view holder. This is necessary when the selection status of the
     * given view holder will change.
     *
     * @param viewHolder The view holder that should be refreshed.
     */
    public void refreshViewHolder(ThumbnailGridItemViewHolder viewHolder) {
        viewHolder.setSelectable(isPageSelectable);

        // Holders without a valid position, and all holders during a drag, keep their current
        // activated state so the dragged item's look does not flicker.
        if (viewHolder.getBindingAdapterPosition() >= 0 && !isDragging) {
            // Only set the activated state if it changed.
            final boolean isActivated = pageSelectionTracker.contains(viewHolder.getBindingAdapterPosition());
            if (viewHolder.isActivated() != isActivated) {
                viewHolder.setActivated(isActivated);
            }
        }
    }

    /**
     * Sets whether pages can be selected.
     *
     * @param selectable True if pages can be selected.
     */
    public void setPageSelectable(boolean selectable) {
        this.isPageSelectable = selectable;

        // Clearing notifies the listener, while enabling only refreshes the holders and sends no
        // notification.
        if (!selectable) {
            // Remove any selection when selecting is disabled. Otherwise refresh the view holders.
            clearSelectedPages();
        } else {
            refreshAllViewHolders();
        }
    }

    /**
     * Sets the currently selected pages to be the specified pages. Pass an empty collection to clear the current selection.
     *
     * @param pages The pages that should be selected.
     */
    public void setSelectedPages(@NonNull Set<Integer> pages) {
        // Each page goes through toggleSelection, so pages without a bound holder are skipped with
        // a warning, and nothing is selected when pages are not selectable. Toggling right after
        // clearing always selects.
        clearSelectedPages();
        for (Integer page : pages) {
            toggleSelection(page);
        }
    }

    /**
     * Adds to any current selection without clearing, refreshing holders or notifying; holders
     * pick up the state when they are next bound.
     */
    void setSelectedPagesToRestore(HashSet<Integer> selectedPages) {
        pageSelectionTracker.addAll(selectedPages);
    }

    void setThumbnailGridListener(ThumbnailGridRecyclerView.Listener thumbnailGridListener) {
        this.thumbnailGridListener = thumbnailGridListener;
    }

    void toggleSelection(ThumbnailGridItemViewHolder vh) {
        if (!isPageSelectable) {
            return;
        }
        // The toggle reads the holder's current binding position, so it follows any reordering
        // that has already been applied.
        setSelected(vh, !isPageSelected(vh.getBindingAdapterPosition()));
    }

    void toggleSelection(int index) {
        final ThumbnailGridItemViewHolder viewHolder = viewHolderTracker.getViewHolderByAdapterPosition(index);
        if (viewHolder != null) {
            toggleSelection(viewHolder);
        } else {
            PdfLog.w(LOG_TAG, "Could not toggle selection for view holder at position " + index + " since no view holder for that position was known.");
        }
    }
}
