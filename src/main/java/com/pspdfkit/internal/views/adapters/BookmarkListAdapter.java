/*
 * Shows bookmarks in a RecyclerView, sorted when they are set. Each row shows a title, a page
 * number or page label, and optionally a page-text description and a thumbnail, which are loaded
 * off the main thread through the metadata resolver. In editing mode, rows show drag handles.
 * Drag-and-drop callbacks reorder the shared list in place, and the new positions are reported to
 * the listener when editing ends or before a deletion. A row can also play a one-time background
 * highlight.
 */
package com.pspdfkit.internal.views.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver;
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemTouchHelper;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

/**
 * Also receives move and delete callbacks from the drag-and-drop touch helper, which change the
 * bookmark list directly.
 */
public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.BookmarkViewHolder>
        implements BookmarksItemTouchHelper.DragDropListener {

    /**
     * Alpha 0x40 is 64 of 255, so the highlight is the accent colour at about 25% opacity.
     */
    private static final int HIGHLIGHT_ALPHA = 0x40;
    /**
     * The highlight waits 750 ms, then runs for 1000 ms from background to highlight and back.
     */
    private static final int HIGHLIGHT_DELAY_MS = 750;
    private static final int HIGHLIGHT_DURATION_MS = 1000;

    private final Context context;

    /**
     * Its indexes are the adapter positions, so moves and removals must change this list and
     * notify in step.
     */
    private List<Bookmark> bookmarks;

    /**
     * Rows whose bookmark is on this page get the accent tint and the arrow.
     */
    private int currentPageIndex = 0;

    private final BookmarkListAdapterListener listener;
    @Nullable
    private BookmarkMetadataResolver metadataResolver;

    private boolean currentlyEditing = false;
    /**
     * Reset only when an editing session starts; while it is set, positions are reported when
     * editing ends and before any deletion.
     */
    private boolean itemsWereMoved = false;
    /**
     * -1 means no pending highlight; the value is consumed the first time that position binds.
     */
    private int itemToHighlight = -1;
    private boolean showPageLabels = true;

    // UI properties
    @ColorInt
    private int defaultTextColor;
    @ColorInt
    private int defaultSubTextColor;
    @ColorInt
    private int accentColor;
    @ColorInt
    private int highlightColor;
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int dragHandleIconColor;
    /**
     * Drawable resource id, tinted on demand through ViewUtils.getDrawable.
     */
    private int dragHandleIcon;
    /**
     * Built in setItemColorsAndIcons; until that method runs, this is null and every colour field
     * is 0.
     */
    private Drawable arrowDrawable;

    public interface BookmarkListAdapterListener {
        void onItemClicked(
                @NonNull Bookmark binding,
                int adapterPosition);

        /**
         * The return value decides whether the adapter drops the row.
         */
        boolean onItemRemoved(
                @NonNull Bookmark binding,
                int adapterPosition);

        void onItemPositionSet(
                @NonNull Bookmark binding,
                int adapterPosition);
    }

    /**
     * ArgbEvaluator blends through three keyframes, so halfway through the row shows the full
     * highlight colour and at the end it is back to the plain background.
     */
    private ValueAnimator highlightAnimator(final BookmarkViewHolder holder) {
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final ValueAnimator highlightAnimator = ValueAnimator.ofObject(evaluator, backgroundColor, highlightColor, backgroundColor);
        highlightAnimator.setStartDelay(HIGHLIGHT_DELAY_MS);
        highlightAnimator.setDuration(HIGHLIGHT_DURATION_MS);
        highlightAnimator.addUpdateListener(
                valueAnimator -> holder.itemView.setBackgroundColor((int) valueAnimator.getAnimatedValue()));
        return highlightAnimator;
    }

    /**
     * Newlines become spaces, so a multi-line name shows as one line of text.
     */
    private String sanitizeTitle(String title) {
        return title.replace('\n', ' ');
    }

    /**
     * Binds the text parts right away; then, if a resolver is set, it starts async loads that are
     * tied to this holder. Page indexes are zero-based, so index 4 shows as page 5.
     */
    private void displayBookmark(BookmarkViewHolder holder, Bookmark bookmark) {
        // A bookmark without a name falls back to the generic bookmark string.
        if (bookmark.getName() == null) {
            holder.text.setText(R.string.pspdf__bookmark);
        } else {
            holder.text.setText(sanitizeTitle(bookmark.getName()));
        }

        // Display page number.
        holder.pageNumber.setText(LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page,
                holder.pageNumber, bookmark.getPageIndex() + 1));

        // Tint the bookmark's page number, if it's on the current page.
        if (currentPageIndex == bookmark.getPageIndex()) {
            // Display an arrow indicating that the bookmark is on the current page.
            holder.pageNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(arrowDrawable, null, null, null);
            holder.pageNumber.setTextColor(accentColor);
            // The else branch needs no reset of the drag handle, because setColorsAndIcon restores
            // the plain icon on every bind first.
            holder.dragHandle.setImageDrawable(ViewUtils.getDrawable(context, dragHandleIcon, accentColor));
        } else {
            // Hide the icon, if displayed.
            holder.pageNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            holder.pageNumber.setTextColor(defaultSubTextColor);
        }

        // Clear out any stale description that may be stuck in the view holder.
        holder.description.setText("");

        // Highlight the item when it appears.
        if (holder.getAdapterPosition() == itemToHighlight) {
            // Only do this once.
            itemToHighlight = -1;

            // itemToHighlight is cleared before this, so later rebinds of the same row do not
            // replay the animation.
            final ValueAnimator highlightAnimator = highlightAnimator(holder);
            highlightAnimator.start();
        }

        // Use metadata resolver, if present.
        if (metadataResolver != null) {
            // Disposes loads started by an earlier bind of this recycled holder, so a late result
            // for another bookmark cannot land in this row.
            holder.metadataDisposable.clear();

            // Show page label if present.
            final String pageLabel = showPageLabels ? metadataResolver.getPageLabel(bookmark) : null;
            // A resolved label replaces the numeric page text; with labels turned off this stays
            // null and the number remains.
            if (pageLabel != null) {
                holder.pageNumber.setText(pageLabel);
            }

            // Resolve a bookmark description.
            if (metadataResolver.getCachedPageText(bookmark) != null) {
                // Cached text is set at once, with no async round trip.
                holder.description.setText(metadataResolver.getCachedPageText(bookmark));
            } else {
                // The text is fetched on the io scheduler and applied on the main thread.
                holder.metadataDisposable.add(metadataResolver.getPageText(bookmark)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(holder.description::setText, throwable -> {
                            // Without page text the description simply stays empty.
                        }));
            }

            // Resolve a bookmark thumbnail image (skip if we already have one).
            if (holder.lastPageIndex != bookmark.getPageIndex()
                    || holder.lastRenderConfigurationId != metadataResolver.getRenderConfigurationId()
                    || holder.pageImageContainer.getAlpha() == 0.0f) {

                // Reloads only if the page changed, the render configuration changed, or the
                // earlier thumbnail never faded in (it is still loading, or it failed).
                holder.lastPageIndex = bookmark.getPageIndex();
                holder.lastRenderConfigurationId = metadataResolver.getRenderConfigurationId();
                // Kept invisible until a bitmap arrives; it fades in at the end of the load.
                holder.pageImageContainer.setAlpha(0.0f);
                holder.pageImage.setImageBitmap(null);
                holder.pageImage.setVisibility(View.VISIBLE);

                // The requested size comes from dimension resources, and the container takes that
                // size as a placeholder while loading.
                final int width = context.getResources().getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_width);
                final int height = context.getResources().getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_height);
                holder.pageImageContainer.getLayoutParams().width = width;
                holder.pageImageContainer.getLayoutParams().height = height;

                holder.metadataDisposable.add(metadataResolver.getPageThumbnail(bookmark, new Size(width, height))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> {
                                    // The bitmap may be smaller than requested, for example to
                                    // keep the page's aspect ratio, so the container is resized to
                                    // match.
                                    holder.pageImageContainer.getLayoutParams().width = result.getWidth();
                                    holder.pageImageContainer.getLayoutParams().height = result.getHeight();
                                    holder.pageImage.setImageBitmap(result);
                                    holder.pageImageContainer.animate().alpha(1.0f);
                                },
                                throwable -> {
                                    // On failure the container shrinks to 1 px high and the image
                                    // is hidden; alpha stays 0, so the next bind tries again.
                                    holder.pageImageContainer.getLayoutParams().height = 1;
                                    holder.pageImage.setVisibility(View.GONE);
                                }));
            }
        }
    }

    /**
     * Reports each bookmark with its current list index, for example index 0 for the first row
     * after a drag.
     */
    private void notifyPositionSetForAllBookmarks() {
        if (listener != null) {
            for (int i = 0; i < bookmarks.size(); i++) {
                listener.onItemPositionSet(bookmarks.get(i), i);
            }
        }
    }

    /**
     * Starts with an empty list, so the count is 0 until setBookmarks. Stable ids depend on
     * getItemId.
     */
    public BookmarkListAdapter(Context context, BookmarkListAdapterListener listener) {
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        setHasStableIds(true);
    }

    /**
     * Keeps the caller's list and sorts it in place, so it must be modifiable; later moves and
     * removals also change that same list.
     */
    public void setBookmarks(List<Bookmark> bookmarks, @Nullable BookmarkMetadataResolver metadataResolver) {
        this.bookmarks = bookmarks;
        this.metadataResolver = metadataResolver;

        Collections.sort(bookmarks);

        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the tint and arrow follow the new page.
     */
    public void setCurrentPageIndex(int pageIndex) {
        currentPageIndex = pageIndex;
        notifyDataSetChanged();
    }

    /**
     * Does nothing if the mode is unchanged; the rebind shows or hides drag handles on all rows.
     */
    public void setEditing(boolean editing) {
        if (editing != this.currentlyEditing) {
            this.currentlyEditing = editing;
            notifyDataSetChanged();

            if (editing) {
                // Start tracking moves anew for this editing session.
                itemsWereMoved = false;
            } else if (itemsWereMoved) {
                // Report the new positions of all bookmarks.
                notifyPositionSetForAllBookmarks();
            }
        }
    }

    /**
     * The sub-text colour is a brightened copy of the text colour. The highlight keeps the accent
     * RGB at alpha 0x40, for example 0xFF2196F3 becomes 0x402196F3.
     */
    public void setItemColorsAndIcons(int defaultTextColor, int accentColor, int backgroundColor, int dragHandleIconColor, int dragHandleIcon) {
        this.defaultTextColor = defaultTextColor;
        this.defaultSubTextColor = ColorUtils.brightenColor(defaultTextColor);
        this.accentColor = accentColor;
        this.highlightColor = Color.argb(HIGHLIGHT_ALPHA, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
        this.backgroundColor = backgroundColor;
        this.dragHandleIcon = dragHandleIcon;
        this.dragHandleIconColor = dragHandleIconColor;
        this.arrowDrawable = ViewUtils.tintDrawable(ContextCompat.getDrawable(context, R.drawable.pspdf__arrow_right), accentColor);
    }

    /**
     * No rebind here; the setting takes effect as rows next bind.
     */
    public void setShowPageLabels(boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    /**
     * Takes an adapter position; the rebind it triggers starts the animation in displayBookmark.
     */
    public void highlightItem(int itemToHighlight) {
        this.itemToHighlight = itemToHighlight;
        notifyItemChanged(itemToHighlight);
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, viewGroup, false);
        return new BookmarkViewHolder(v);
    }

    /**
     * Reset on every bind because recycled holders keep the tint, colour and visibility from their
     * last bookmark.
     */
    private void setColorsAndIcon(final BookmarkViewHolder holder) {
        holder.itemView.setBackgroundColor(backgroundColor);
        holder.text.setTextColor(defaultTextColor);
        holder.pageNumber.setTextColor(defaultSubTextColor);
        holder.description.setTextColor(defaultSubTextColor);

        final Drawable drawable = ViewUtils.getDrawable(context, dragHandleIcon, dragHandleIconColor);
        holder.dragHandle.setImageDrawable(drawable);
        holder.dragHandle.setVisibility(currentlyEditing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Plain colours are applied first, so displayBookmark can then override them for the
        // current page.
        final Bookmark bookmark = bookmarks.get(position);
        setColorsAndIcon(holder);
        displayBookmark(holder, bookmark);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public long getItemId(int position) {
        // The UUID's hash code serves as a position-independent stable ID.
        return bookmarks.get(position).getUuid().hashCode();
    }

    /**
     * Adjacent swaps shift the items in between by one. Moving 1 to 3 in [A,B,C,D] swaps (1,2)
     * then (2,3), giving [A,C,D,B].
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.bookmarks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Positions are not reported per move; they are sent in one batch later.
        this.itemsWereMoved = true;
    }

    @Override
    public void onItemDeleted(int position) {
        // Before this bookmark is deleted, any prior move must be persisted first,
        // as positions in this adapter's internal list may have changed.
        if (this.itemsWereMoved) {
            notifyPositionSetForAllBookmarks();
        }

        // The row is removed only when the listener agrees; with no listener, nothing is ever
        // deleted.
        final Bookmark bookmark = this.bookmarks.get(position);
        if (this.listener != null && this.listener.onItemRemoved(bookmark, position)) {
            this.bookmarks.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        /**
         * -1 cannot match a real page index, so the first bind of a fresh holder loads its
         * thumbnail.
         */
        public int lastPageIndex = -1;
        public int lastRenderConfigurationId = -1;

        /**
         * Holds this row's pending text and thumbnail loads, and is cleared at each bind.
         */
        public final CompositeDisposable metadataDisposable = new CompositeDisposable();

        public final View pageImageContainer;
        public final ImageView pageImage;
        public final TextView text;
        public final TextView pageNumber;
        public final TextView description;
        public final ImageView dragHandle;

        BookmarkViewHolder(View itemView) {
            super(itemView);

            this.pageImageContainer = itemView.findViewById(R.id.pspdf__bookmark_list_page_image_container);
            this.pageImage = itemView.findViewById(R.id.pspdf__bookmark_list_page_image);
            this.text = itemView.findViewById(R.id.pspdf__bookmark_list_item_title);
            this.pageNumber = itemView.findViewById(R.id.pspdf__bookmark_list_item_page_number);
            this.description = itemView.findViewById(R.id.pspdf__bookmark_list_item_description);
            this.dragHandle = itemView.findViewById(R.id.pspdf__bookmark_list_drag_handle);

            // Clicks are ignored while the position is NO_POSITION, for example during a pending
            // layout change.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClicked(bookmarks.get(position), position);
                    }
                }
            });
        }
    }
}
