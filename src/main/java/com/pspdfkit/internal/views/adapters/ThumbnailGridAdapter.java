package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfigHelperKt;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemStyleConfiguration;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemView;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemViewHolder;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridPageSelectionManager;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.drawables.BoundedColorDrawable;
import com.pspdfkit.internal.views.drawables.FadeInDrawable;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Adapter used to render thumbnails into the {@link ThumbnailGridRecyclerView}.
 */
public class ThumbnailGridAdapter extends RecyclerView.Adapter<ThumbnailGridItemViewHolder> {

    /**
     * Marks an invalid adapter position.
     */
    private static final int INVALID_ADAPTER_POSITION = -1;

    private static final long PAGE_RENDER_DELAY_MS = 100L;
    private static final long PAGE_RENDER_FADE_DELAY_MS = 50L;

    /**
     * Context that the adapter belongs to.
     */
    @NonNull private final Context context;

    /**
     * Document that this thumbnail is displaying.
     */
    @NonNull private final InternalPdfDocument document;

    /**
     * The queue is ordered only by page index, so lower pages render first whatever order they
     * were bound in. Jobs for the same index are tied.
     */
    @NonNull private final PriorityQueue<PageRenderJob> pendingPagesToRender = new PriorityQueue<>(
        15,
        (page1, page2) -> page1.pageIndex < page2.pageIndex ? -1 : (page1.pageIndex == page2.pageIndex ? 0 : 1)
    );

    /**
     * The Handler uses the thread that created the adapter, and queue access assumes that thread
     * is the main thread.
     */
    @NonNull private final Handler handler = new Handler();

    /**
     * This is the rendering configuration, which defines how the pages in the document are
     * rendered.
     */
    @NonNull private final PageRenderConfiguration pageRenderConfiguration;

    @NonNull private final ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration;

    /**
     * Listener passed to the created view holders.
     */
    @NonNull private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;

    /**
     * Used to handle page selection in the grid.
     */
    @NonNull private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;

    /**
     * Used for calculating the size of the recycler view items.
     */
    private final int estimatedItemWidth;

    /**
     * Specifies if the page labels should be shown or not.
     */
    private boolean showPageLabels;

    /**
     * Specifies the index of the page that should be highlighted.<br>
     * When <code>-1</code> no item is highlighted.
     */
    private int highlightedItemPosition = INVALID_ADAPTER_POSITION;

    /**
     * Used when editing is possible/active.
     */
    @Nullable private NativeDocumentEditor nativeDocumentEditor;

    /**
     * List of annotation types that should not be rendered
     */
    @NonNull private final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * Specifies if the redaction preview should be enabled or disabled.
     */
    private boolean redactionAnnotationPreviewEnabled;

    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    public ThumbnailGridAdapter(
        @NonNull Context context,
        @NonNull InternalPdfDocument document,
        @NonNull ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration,
        @NonNull ThumbnailGridRecyclerView.Listener clickListener,
        @NonNull ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager,
        @NonNull PdfConfiguration configuration,
        int estimatedItemWidth,
        boolean showPageLabels,
        boolean redactionAnnotationPreviewEnabled
    ) {
        this.context = context;
        this.document = document;
        this.thumbnailGridItemStyleConfiguration = thumbnailGridItemStyleConfiguration;
        this.pageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, document);
        this.showPageLabels = showPageLabels;
        this.thumbnailGridListener = clickListener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;
        this.estimatedItemWidth = estimatedItemWidth;
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.redactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled;
    }

    @Override
    public int getItemCount() {
        // While editing, the count follows the editor, because pages may have been added or
        // removed there.
        return (nativeDocumentEditor == null) ? document.getPageCount() : nativeDocumentEditor.getPageCount();
    }

    /**
     * Returns the state of redaction annotation preview.
     *
     * @return True if annotation preview is enabled.
     */
    public boolean isRedactionAnnotationPreviewEnabled() {
        return redactionAnnotationPreviewEnabled;
    }

    public void setDrawableProviders(@NonNull final List<PdfDrawableProvider> drawableProviders) {
        this.drawableProviders.clear();
        this.drawableProviders.addAll(drawableProviders);
        // A full rebind applies the new drawables to every thumbnail. The list is copied, so later
        // changes to the caller's list have no effect.
        notifyDataSetChanged();
    }

    /**
     * Highlights an item in this adapter.
     *
     * @param position Position of this item.
     * @param view RecyclerView that this adapter is attached to. Used to access child views.
     */
    public void setHighlightedItem(int position, @NonNull final RecyclerView view) {
        // We can't highlight any item when in edit mode.
        if (nativeDocumentEditor != null) {
            return;
        }
        final int oldHighlightedItemPosition = highlightedItemPosition;
        // Check if the item is already highlighted.
        if (oldHighlightedItemPosition > INVALID_ADAPTER_POSITION && position == oldHighlightedItemPosition) {
            // Nothing to do here.
            return;
        }
        highlightedItemPosition = position;
        // Access child views and unhighlight the old one, while highlighting the new selected one.
        int childCount = view.getChildCount();
        // Only attached children are updated. Off-screen items take the new state in
        // onBindViewHolder from highlightedItemPosition.
        for (int i = 0; i < childCount; ++i) {
            // Get child view.
            final View child = view.getChildAt(i);
            final int adapterPosition = view.getChildAdapterPosition(child);
            // Set its new highlight status if needed.
            if (adapterPosition == position || adapterPosition == oldHighlightedItemPosition) {
                ThumbnailGridItemViewHolder holder = (ThumbnailGridItemViewHolder) view.getChildViewHolder(child);
                holder.getDocumentEditorPageView().setHighlighted(adapterPosition == highlightedItemPosition);
            }
        }
    }

    /**
     * This takes effect only for thumbnails rendered after the call. Nothing here triggers a
     * rebind.
     */
    public void setRedactionAnnotationPreviewEnabled(boolean redactionAnnotationPreviewEnabled) {
        this.redactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled;
    }

    /**
     * This takes effect only on the next bind. Nothing here triggers a rebind.
     */
    public void setShowPageLabels(boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    public void startEditing(NativeDocumentEditor nativeDocumentEditor, @NonNull RecyclerView recyclerView) {
        this.nativeDocumentEditor = nativeDocumentEditor;

        final int highlightedItemPosition = this.highlightedItemPosition;
        // Entering edit mode clears only the visible highlighted view. highlightedItemPosition is
        // kept, so the highlight returns after stopEditing rebinds.
        if (highlightedItemPosition > INVALID_ADAPTER_POSITION) {
            // Just update the current highlighted item, no need to refresh whole UI.
            final ThumbnailGridItemViewHolder holder =
                (ThumbnailGridItemViewHolder) recyclerView.findViewHolderForLayoutPosition(highlightedItemPosition);
            if (holder != null) {
                holder.getDocumentEditorPageView().setHighlighted(false);
            }
        }
    }

    public void stopEditing() {
        this.nativeDocumentEditor = null;
        // A full rebind is needed because page count, labels and sizes may all have changed during
        // editing.
        notifyDataSetChanged();
    }

    /**
     * Returns the PdfDrawables for the given page.
     *
     * @param context  A context.
     * @param pageIndex The index of the page in the document to collect drawables for.
     * @return The drawables for the page at the specified index or the empty list if there are none.
     */
    @NonNull
    private List<PdfDrawable> getPdfDrawablesForGivenPage(@NonNull final Context context, final int pageIndex) {
        List<PdfDrawable> pdfDrawables = new ArrayList<>();
        if (document != null) {
            for (final PdfDrawableProvider provider : drawableProviders) {
                List<? extends PdfDrawable> drawables = provider.getDrawablesForPage(context, document, pageIndex);
                if (drawables != null && !drawables.isEmpty()) {
                    pdfDrawables.addAll(drawables);
                }
            }
        }
        return pdfDrawables;
    }

    /**
     * This method returns the appropriate drawable according to if the rendering of the page took longer
     * than the PAGE_RENDER_FADE_DELAY_MS threshold. It either returns the instant transition drawable or
     * fading one.
     *
     * @param nativeResourceHolder the drawable previously shown for the page.
     * @param renderStartTimeMs time in ms when we started rendering the document.
     *
     * @return the {@link Function} mapper that handles the logic for the rendering time.
     */
    @NonNull
    private Function<Bitmap, FadeInDrawable> mapToFadeInDrawableIfTookLong(
        @NonNull final Drawable nativeResourceHolder,
        final long renderStartTimeMs
    ) {
        return renderedBitmap -> {
            final long renderTimeMs = SystemClock.uptimeMillis() - renderStartTimeMs;
            // Renders that finish within PAGE_RENDER_FADE_DELAY_MS swap in instantly. Slower ones
            // fade in from the previous drawable.
            final boolean renderedTooLong = renderTimeMs > PAGE_RENDER_FADE_DELAY_MS;
            return new FadeInDrawable(context.getResources(), renderedBitmap, nativeResourceHolder, renderedTooLong);
        };
    }

    private void removePendingPageRenderRequest(final ThumbnailGridItemViewHolder holder) {
        final Iterator<PageRenderJob> pendingPageRenderJobsIterator = pendingPagesToRender.iterator();
        while (pendingPageRenderJobsIterator.hasNext()) {
            final PageRenderJob pendingRender = pendingPageRenderJobsIterator.next();
            // Compares by identity and removes every job queued for this holder.
            if (pendingRender.holder == holder) {
                pendingPageRenderJobsIterator.remove();
            }
        }
    }

    private void renderNextPendingPage() {
        final PageRenderJob renderJob = pendingPagesToRender.poll();
        if (renderJob != null) {
            renderPage(renderJob.holder, renderJob.pageIndex, renderJob.renderW, renderJob.renderH);
        }
    }

    private void renderPage(final ThumbnailGridItemViewHolder holder, final int position, final int renderW, final int renderH) {
        // Save the previous drawable if existent (could be the same bitmap drawable) or the color one.
        final Drawable previousDrawable = holder.getDocumentEditorPageView().getThumbnailDrawable();

        // Uptime is measured before subscribing, so the fade decision counts background scheduling
        // delay as well as render time.
        final long renderStartTimeMillis = SystemClock.uptimeMillis();
        holder.disposable = Single.defer(this.renderPageBitmap(holder, position, renderW, renderH))
            .map(mapToFadeInDrawableIfTookLong(previousDrawable, renderStartTimeMillis))
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(setThumbnailAndStartRenderingNextPage(holder, position));
    }

    private Supplier<SingleSource<Bitmap>> renderPageBitmap(
        final ThumbnailGridItemViewHolder holder,
        final int position,
        final int renderW,
        final int renderH
    ) {
        return () -> {
            // The holder's previous bitmap goes back to the pool before a new one of the requested
            // size is taken. This runs on the background scheduler inside defer, so it happens
            // only when the render actually starts.
            Modules.getBitmapPool().putBitmap(holder.pageBitmap);
            holder.pageBitmap = Modules.getBitmapPool().getBitmap(renderW, renderH);
            // The field is read once into a local, so stopEditing on another thread cannot switch
            // modes halfway through building the options.
            final NativeDocumentEditor documentEditor = nativeDocumentEditor;
            if (documentEditor != null) {
                // When editing is active, we need to render a new version of a page, whenever it
                // gets modified.
                return PageRenderer.renderDocumentEditorPage(
                    InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(
                        document,
                        position,
                        holder.pageBitmap,
                        null,
                        pageRenderConfiguration,
                        10,
                        documentEditor,
                        redactionAnnotationPreviewEnabled,
                        excludedAnnotationTypes,
                        Collections.emptyList(),
                        null
                    )
                );
            } else {
                // If editing is not active, we need to render a preview of the page.
                return PageRenderer.renderFullPage(
                    InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(
                        document,
                        position,
                        holder.pageBitmap,
                        null,
                        pageRenderConfiguration,
                        5,
                        documentEditor,
                        redactionAnnotationPreviewEnabled,
                        excludedAnnotationTypes,
                        getPdfDrawablesForGivenPage(context, position),
                        0
                    )
                );
            }
        };
    }

    private SimpleSingleObserver<FadeInDrawable> setThumbnailAndStartRenderingNextPage(
        final ThumbnailGridItemViewHolder holder,
        final int position
    ) {
        return new SimpleSingleObserver<FadeInDrawable>() {
            @Override
            public void onSuccess(@NonNull FadeInDrawable value) {
                // Set it only if the view hasn't been re-used.
                if ((Integer) holder.getDocumentEditorPageView().getTag() == position) {
                    holder.getDocumentEditorPageView().setThumbnailDrawable(value);
                }
                // Each finished render starts the next queued page, which keeps at most one render
                // chain running from the queue. If the render fails, onSuccess is not called and
                // the queue stops until the next bind posts the runnable again.
                advanceRenderQueue(ThumbnailGridAdapter.this);
            }
        };
    }

    /**
     * Renders the next pending page of the given adapter.
     *
     * @param adapter The adapter instance.
     */
    private static void advanceRenderQueue(final ThumbnailGridAdapter adapter) {
        adapter.renderNextPendingPage();
    }

    @Override
    public void onBindViewHolder(final ThumbnailGridItemViewHolder holder, final int position) {
        // Cancel any pending requests for this item - it might look at an old position.
        removePendingPageRenderRequest(holder);
        // Cancel any other pending renders for a given item.
        holder.disposable = RxJavaUtils.safelyDispose(holder.disposable);

        final ThumbnailGridItemView documentEditorPageView = holder.getDocumentEditorPageView();

        final boolean isDocumentUsedForEditing = nativeDocumentEditor != null;
        // Set the label with page indices.
        if (isDocumentUsedForEditing || !showPageLabels) {
            // In edit mode, or with labels off, items show a 1-based number, because page labels
            // follow the document order, not the edited order.
            documentEditorPageView.setItemLabelText(String.valueOf(position + 1));
        } else {
            documentEditorPageView.setItemLabelText(document.getPageLabel(position, true));
        }
        // Style the item label.
        documentEditorPageView.setItemLabelStyle(thumbnailGridItemStyleConfiguration.itemLabelTextStyle);
        documentEditorPageView.setItemLabelBackground(thumbnailGridItemStyleConfiguration.itemLabelBackgroundDrawableRes);
        // Check if we need to highlight anything.
        final boolean highlight = !isDocumentUsedForEditing && position == highlightedItemPosition;
        documentEditorPageView.setHighlighted(highlight);
        // While editing, the editor provides the rotated page size.
        final Size pageSize = isDocumentUsedForEditing ? nativeDocumentEditor.getRotatedPageSize(position) : document.getPageSize(position);
        final float pageWidth = pageSize.width;
        final float pageHeight = pageSize.height;
        // Check if we have a valid aspect ratio.
        if (pageWidth == 0 || pageHeight == 0) {
            // Use a white placeholder drawable.
            documentEditorPageView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
            return;
        }

        // Calculate maximum possible size for this item.
        int itemWidth = estimatedItemWidth;
        // Item height follows the page aspect ratio at the fixed estimated width, e.g. width 200
        // for a 600x800 page gives 266 after truncation.
        int itemHeight = (int) (itemWidth * (pageHeight / pageWidth));
        // Scale the internal pdf thumbnail image size to fit in the maximum size item.
        // Width is used to unify all the items within the grid - e.g with width = 40px and a document
        // containing both vertical and horizontal pages. Vertical pages would take the full area (using height = 40px),
        // while the horizontal ones would take a small area (having height < 40px) => the grid items would not match.
        int renderW, renderH;
        //If page ratio is smaller then itemHeight - itemWidth ration, then set height and calculate width
        if ((itemHeight / pageHeight) < (itemWidth / pageWidth)) {
            renderH = itemHeight;
            renderW = (int) (pageWidth * ((double) itemHeight / pageHeight));
        } else {
            renderW = itemWidth;
            renderH = (int) (pageHeight * ((double) itemWidth / pageWidth));
        }
        // Fit the thumbnail into it's parent container.
        ViewGroup.LayoutParams layoutParams = documentEditorPageView.getThumbnailView().getLayoutParams();
        // The layout params are always set to the full item box, not to the render size. So the
        // check is true whenever the render size differs from the box, and the params are
        // rewritten even when they already hold the box size.
        if (layoutParams.width != renderW || layoutParams.height != renderH) {
            layoutParams.width = estimatedItemWidth;
            layoutParams.height = itemHeight;
            documentEditorPageView.getThumbnailView().setLayoutParams(layoutParams);
        }
        // Reset the background color.
        final int backgroundColor = pageRenderConfiguration.invertColors ?
            DrawingUtils.invertColor(pageRenderConfiguration.paperColor) :
            pageRenderConfiguration.paperColor;
        // The paper-colored box fills the whole item until the render arrives, inverted when color
        // inversion is on, so the placeholder matches the rendered page.
        documentEditorPageView.setThumbnailDrawable(new BoundedColorDrawable(backgroundColor, estimatedItemWidth, itemHeight));

        documentEditorPageView.setContentDescription(
            LocalizationUtils.getString(context, R.string.pspdf__page_with_number, documentEditorPageView, position + 1)
        );

        // Setting the view tag so we can guess if the view was reused or not. This is useful for the image loading callback,
        // where the image set should match the position clicked. The tag will be different depending on the view's position in the adapter.
        documentEditorPageView.setTag(position);

        // Rendering is queued rather than started at once. Each bind pushes the delayed start back
        // by PAGE_RENDER_DELAY_MS, so fast scrolling only renders the pages bound last. The queue
        // then drains one page at a time in ascending page order.
        final PageRenderJob renderJob = new PageRenderJob(holder, position, renderW, renderH);
        pendingPagesToRender.add(renderJob);
        handler.removeCallbacks(renderPendingPagesRunnable);
        handler.postDelayed(renderPendingPagesRunnable, PAGE_RENDER_DELAY_MS);

        // Let the selection manager refresh the state of this holder.
        thumbnailGridPageSelectionManager.refreshViewHolder(holder);
    }

    @Override
    public ThumbnailGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ThumbnailGridItemView thumbView = new ThumbnailGridItemView(context);
        return new ThumbnailGridItemViewHolder(thumbView, thumbnailGridListener, thumbnailGridPageSelectionManager);
    }

    @Override
    public void onViewDetachedFromWindow(ThumbnailGridItemViewHolder holder) {
        // Clear any running animation when the view is detached.
        holder.itemView.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they do not follow a page when pages are moved.
        return position;
    }

    private final Runnable renderPendingPagesRunnable = () -> renderNextPendingPage();

    private final static class PageRenderJob {
        final ThumbnailGridItemViewHolder holder;
        final int pageIndex;
        final int renderW;
        final int renderH;

        PageRenderJob(final ThumbnailGridItemViewHolder holder, final int pageIndex, final int renderW, final int renderH) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.renderW = renderW;
            this.renderH = renderH;
        }

    }
}
