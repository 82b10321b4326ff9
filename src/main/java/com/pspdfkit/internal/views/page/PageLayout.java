/*
 * Hosts one page as a recyclable ViewGroup whose children are stacked as follows: PageView at the
 * bottom, views added by the annotation coordinator, and SpecialModeView on top. bind creates a
 * new MediaPlayer and PageEditor for the page and chains their gesture receivers before the page
 * view's own. recycle drops them and falls back to the page view's receiver. The page view's
 * low-res render and the coordinator's overlay-ready signal can arrive in either order, and
 * whichever comes second calls onPageLayoutRendered. State holds the page index, the zoom and the
 * exclusion lists that the page view and the coordinator read.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The view of one page inside the {@link DocumentView}: it is placed and sized by the layout
 * manager and holds the {@link PageView} that draws the page. A page layout is reused for other
 * pages: {@link #bind(State)} attaches it to a page and {@link #recycle()} detaches it. Annotations
 * shown outside the page image lie over it in views that its {@link AnnotationRenderingCoordinator}
 * keeps; other views placed with {@link OverlayLayoutParams} sit at their page rectangle.
 */
public class PageLayout extends ViewGroup implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {
    @NonNull private final DocumentView documentView;
    @NonNull private final PdfConfiguration configuration;
    @NonNull private final PageView pageView;
    @NonNull private final AnnotationRenderingCoordinator annotationRenderingCoordinator;
    @Nullable private final ActionResolver actionResolver;
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    /**
     * Null while unbound; bind replaces it and recycle releases it.
     */
    @Nullable private MediaPlayer mediaPlayer;
    @NonNull private final FormEditor formEditor;
    /**
     * The page view's own receiver while unbound; the ordered group built in bind while bound.
     */
    @NonNull private GestureReceiver gestureReceiver;
    @NonNull private final SpecialModeView specialModeView;
    /** Made anew for each page bound, since it edits that page of that document. */
    @Nullable private PageEditor pageEditor;
    /** Whether the page shows its image: the views over it were ready. */
    private boolean overlayReady;
    /**
     * Null means unbound; most methods return early, or throw in getState, when it is null.
     */
    @Nullable private State state;
    /**
     * A reused buffer; getLocalVisibleRect returns copies so callers cannot change it.
     */
    private final Rect localVisibleRect = new Rect();

    public PageLayout(@NonNull DocumentView documentView,
                      @NonNull PdfConfiguration configuration,
                      @Nullable ActionResolver actionResolver,
                      @NonNull PageView.PageViewListener pageViewListener,
                      @NonNull AnnotationViewsFactory annotationViewsFactory) {
        super(documentView.getContext());
        this.documentView = documentView;
        this.configuration = configuration;
        this.actionResolver = actionResolver;
        // One detector is handed to the page view, the form editor, the special mode view and
        // every media player and page editor.
        this.annotationHitDetector = new AnnotationHitDetector(getContext(), this);
        this.pageView = new PageView(this, pageViewListener, configuration, actionResolver, annotationHitDetector);
        this.formEditor = new FormEditor(this, configuration, annotationHitDetector);
        // Until a page is bound, only the page view receives gestures.
        this.gestureReceiver = pageView.getGestureReceiver();
        // Added first, so it is the bottom child and is drawn beneath everything added later.
        addView(pageView);
        annotationRenderingCoordinator = new AnnotationRenderingCoordinator(this, configuration, annotationViewsFactory);
        pageView.addRenderListener((page, renderType) -> {
            // A low-res render counts only after the overlay is ready; otherwise
            // onAnnotationOverlayReady catches it through hasRenderedLowRes.
            if (renderType == PageView.RenderType.LowRes && overlayReady) {
                annotationRenderingCoordinator.onPageLayoutRendered();
            }
        });
        // Drawn over the page and its annotations, so the special modes get the touches first.
        this.specialModeView = new SpecialModeView(getContext(), annotationHitDetector);
        addView(specialModeView);
    }

    public void bind(@NonNull State state) {
        this.state = state;
        // Cleared so a render of the new page waits for that page's overlay views.
        overlayReady = false;
        // Zoom is set before pageView.bind, so the page view reads the zoom of this page.
        state.zoom = documentView.getZoomScale(state.getPageIndex());
        pageView.bind(state);
        // The media of the page play over it; taps on media annotations go to them before the page.
        mediaPlayer = new MediaPlayer(this, state.getDocument(), configuration, actionResolver, annotationHitDetector);
        mediaPlayer.setOnMediaPlaybackChangeListener(documentView);
        mediaPlayer.setState(documentView.getMediaContentStates());
        mediaPlayer.bind(state);
        pageEditor = new PageEditor(this, state.getDocument(), configuration, documentView.getAnnotationEventDispatcher(), documentView,
            documentView.getOnEditRecordedListener(), annotationHitDetector, documentView.getAnnotationThemeConfiguration());
        pageEditor.initialiseMeasurementSnapper(state.getDocument(), state.getPageIndex());
        // The list puts the form editor, the page editor and the media player ahead of the page
        // view's own receiver.
        gestureReceiver = new SimpleGestureReceiver.OrderedGestureReceiverGroup(Arrays.asList(formEditor.getGestureReceiver(),
            pageEditor.getGestureReceiver(), mediaPlayer.getGestureReceiver(), pageView.getGestureReceiver()));
        // The page shows its image once the views over it are ready.
        annotationRenderingCoordinator.onBindToPage(state, documentView);
        // bringToFront moves it to the end of the child list, above any views the coordinator just
        // added.
        specialModeView.bringToFront();
    }

    /** The page's image was drawn: selections are shown from now on. */
    public void onPageRendered() {
        if (pageEditor != null) {
            pageEditor.onPageRendered();
        }
    }

    /** The views over the page are ready: the page may show its image. */
    void onAnnotationOverlayReady() {
        overlayReady = true;
        pageView.onAnnotationOverlayReady();
        // The render came before the overlay was ready, so the render listener skipped it and the
        // signal is sent here.
        if (pageView.hasRenderedLowRes()) {
            annotationRenderingCoordinator.onPageLayoutRendered();
        }
    }

    @Override
    public void recycle() {
        specialModeView.recycle();
        if (pageEditor != null) {
            pageEditor.recycle();
            pageEditor = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.recycle();
            mediaPlayer = null;
        }
        // Gestures fall back to the page view alone once the per-page editor and media player are
        // gone.
        gestureReceiver = pageView.getGestureReceiver();
        formEditor.recycle();
        annotationRenderingCoordinator.recycle();
        pageView.recycle();
        state = null;
    }

    public boolean hasState() {
        return state != null;
    }

    @NonNull
    public State getState() {
        // Callers that may hold an unbound layout check hasState first.
        if (state == null) {
            throw new IllegalStateException("The page layout is not bound to a page.");
        }
        return state;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
    }

    /** The media of the bound page, or null when none is bound. */
    @Nullable
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Fills in the form fields of the page. */
    @NonNull
    public FormEditor getFormEditor() {
        return formEditor;
    }

    /** Takes the taps and long presses on the page: its form fields first, then its media, then the page view. */
    @NonNull
    public GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    /** Selects, moves and deletes the annotations of the page; null before a page is bound. */
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    @NonNull
    public SpecialModeView getSpecialModeView() {
        return specialModeView;
    }

    /** Scrolls the document so that the rect (PDF points) of this page is in view, when it isn't. */
    public void ensurePDFRectVisible(@NonNull RectF pdfRect, boolean animated) {
        if (state == null) return;
        final RectF visible = new RectF();
        // RectF.contains expects left <= right and top <= bottom, and a PDF rect may have them
        // swapped; scrollTo still gets the rect as it was given.
        final RectF sorted = new RectF(pdfRect);
        sorted.sort();
        // When the visible area cannot be found, the code falls through and scrolls anyway.
        if (documentView.getVisiblePdfRect(visible, state.getPageIndex())) {
            visible.sort();
            if (visible.contains(sorted)) return;
        }
        // Animated scrolls take ENSURE_VISIBLE_ANIMATION_MS; otherwise the duration is 0.
        documentView.scrollTo(pdfRect, state.getPageIndex(), animated ? ENSURE_VISIBLE_ANIMATION_MS : 0, false);
    }

    @NonNull
    public AnnotationRenderingCoordinator getAnnotationRenderingCoordinator() {
        return annotationRenderingCoordinator;
    }

    @NonNull
    public DocumentView getParentView() {
        return documentView;
    }

    @NonNull
    public PdfConfiguration getPdfConfiguration() {
        return configuration;
    }

    public float getZoomScale() {
        return getState().getZoom();
    }

    /** The matrix from PDF points of the page to pixels of this layout. */
    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix outMatrix) {
        if (state == null) {
            // Not bound to a page yet: nothing to map.
            final Matrix matrix = outMatrix != null ? outMatrix : new Matrix();
            matrix.reset();
            return matrix;
        }
        // The document view owns page placement and zoom, so it builds the matrix for this page
        // index.
        return documentView.getPdfToPageLayoutTransformation(state.getPageIndex(), outMatrix);
    }

    /** The part of this layout inside the document view's viewport, in this layout's pixels; empty when none. */
    @NonNull
    public Rect getLocalVisibleRect() {
        final int scrollX = documentView.getScrollX();
        final int scrollY = documentView.getScrollY();
        // The layout's bounds in document-view content coordinates are intersected with the
        // viewport. For example, a layout at (0,1000,800,2000), scrolled to (0,1500), in an
        // 800x1000 view gives (0,1500,800,2000), which offsets to (0,500,800,1000).
        if (!localVisibleRect.setIntersect(
                new Rect(getLeft(), getTop(), getRight(), getBottom()),
                new Rect(scrollX, scrollY, scrollX + documentView.getWidth(), scrollY + documentView.getHeight()))) {
            // setIntersect leaves the rect unchanged when there is no overlap, so it is cleared
            // explicitly.
            localVisibleRect.setEmpty();
            return new Rect(localVisibleRect);
        }
        localVisibleRect.offset(-getLeft(), -getTop());
        return new Rect(localVisibleRect);
    }

    public boolean isPageVisibleToUser() {
        // Requires a bound page, VISIBLE visibility and a non-empty intersection with the
        // viewport.
        return state != null && getVisibility() == View.VISIBLE && !getLocalVisibleRect().isEmpty();
    }

    /** Brings the page to the current zoom and position; with force, tiles are rendered anew. */
    public void updateView(boolean force) {
        if (state == null) return;
        // Zoom is refreshed first, so every component updated below reads the current value.
        state.zoom = documentView.getZoomScale(state.getPageIndex());
        pageView.updateView(force);
        if (pageEditor != null) {
            pageEditor.updateView();
        }
        annotationRenderingCoordinator.updateView();
        specialModeView.updateView();
        if (mediaPlayer != null) {
            // Every update tells the media player whether the page is still on screen.
            if (isPageVisibleToUser()) {
                mediaPlayer.onPageVisible();
            } else {
                mediaPlayer.onPageNotVisible();
            }
        }
    }

    /** Renders the page image anew; the listener hears once of the next render. */
    public void refreshRendering(@Nullable PageView.OnPageRenderedListener listener) {
        refreshRendering(false, listener);
    }

    /** Renders the page image anew, even when out of view with force; the listener hears once of the next render. */
    public void refreshRendering(boolean force, @Nullable PageView.OnPageRenderedListener listener) {
        if (listener != null) {
            pageView.addRenderListener(new PageView.OnPageRenderedListener() {
                @Override
                public void onPageRendered(@NonNull PageView page, @NonNull PageView.RenderType renderType) {
                    // The listener removes itself, so it fires for exactly one render.
                    pageView.removeRenderListener(this);
                    listener.onPageRendered(page, renderType);
                }
            });
        }
        pageView.refreshRenderedImage(force);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The media player sees every touch first; a touch it consumes never reaches the children.
        return (mediaPlayer != null && mediaPlayer.dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken from the specs as given: the document view's layout manager decides
        // it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Fetched once per pass; while unbound it is the identity matrix.
        final Matrix pdfToViewMatrix = getPdfToViewTransformation(null);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof OverlayLayoutParams) {
                final OverlayLayoutParams params = (OverlayLayoutParams) child.getLayoutParams();
                // Recomputes screenRect from the PDF rect for the current matrix; onLayout reuses
                // the result.
                params.pageRect.updatePageRect(pdfToViewMatrix);
                // The child gets exactly its rounded page rect size; for example, a 100-point-wide
                // rect under a 2x matrix is measured 200 px wide.
                child.measure(MeasureSpec.makeMeasureSpec(Math.round(params.pageRect.screenRect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(params.pageRect.screenRect.height()), MeasureSpec.EXACTLY));
            } else {
                // Children without overlay params, such as the page view and the special mode
                // view, fill the whole layout.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof OverlayLayoutParams) {
                final RectF screenRect = ((OverlayLayoutParams) child.getLayoutParams()).pageRect.screenRect;
                final int left = Math.round(screenRect.left);
                final int top = Math.round(screenRect.top);
                // Placed at the rounded top-left of its screen rect, with the size from measuring.
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                // r - l and b - t give the size in this layout's own coordinates.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Forwarded whenever a page is bound; creation and removal are ignored here.
        if (state != null) {
            annotationRenderingCoordinator.onAnnotationUpdated(annotation);
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
        // Z-order changes are passed on only for the bound page's index.
        if (state != null && state.getPageIndex() == pageIndex) {
            annotationRenderingCoordinator.onAnnotationZOrderChanged(oldOrder, newOrder);
        }
    }

    private static final long ENSURE_VISIBLE_ANIMATION_MS = 200;

    /** What a page layout shows: the page, its size at zoom 1, and what is left out of its image. */
    public static class State {
        @NonNull private final InternalPdfDocument document;
        private final int pageIndex;
        @NonNull private final Size unscaledPageLayoutSize;
        @NonNull private final PageRenderConfiguration pageRenderConfiguration;
        /**
         * The constructor copies the caller's list, so later changes on either side stay apart.
         */
        @NonNull private final List<AnnotationType> rendererExcludedAnnotationTypes;
        @NonNull private final List<Annotation> rendererExcludedAnnotations = new ArrayList<>();
        /**
         * Package-private: PageLayout rewrites it on bind and on updateView.
         */
        float zoom = 1f;

        public State(@NonNull InternalPdfDocument document,
                     int pageIndex,
                     @NonNull Size unscaledPageLayoutSize,
                     @NonNull PageRenderConfiguration pageRenderConfiguration,
                     @NonNull List<AnnotationType> rendererExcludedAnnotationTypes) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.unscaledPageLayoutSize = unscaledPageLayoutSize;
            this.pageRenderConfiguration = pageRenderConfiguration;
            this.rendererExcludedAnnotationTypes = new ArrayList<>(rendererExcludedAnnotationTypes);
        }

        @NonNull
        public InternalPdfDocument getDocument() {
            return document;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /** The current zoom of the page; 1 shows it at {@link #getUnscaledPageLayoutSize()}. */
        public float getZoom() {
            return zoom;
        }

        /** The size of the page layout at zoom 1, in pixels. */
        @NonNull
        public Size getUnscaledPageLayoutSize() {
            return unscaledPageLayoutSize;
        }

        @NonNull
        public PageRenderConfiguration getPageRenderConfiguration() {
            return pageRenderConfiguration;
        }

        @NonNull
        public List<AnnotationType> getRendererExcludedAnnotationTypes() {
            // Each call returns a fresh read-only snapshot, so callers cannot modify the state
            // through it.
            return Collections.unmodifiableList(new ArrayList<>(rendererExcludedAnnotationTypes));
        }

        public void enableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            // remove drops a single occurrence; disable never adds duplicates, so this removes the
            // type completely.
            rendererExcludedAnnotationTypes.remove(annotationType);
        }

        public void disableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            if (!rendererExcludedAnnotationTypes.contains(annotationType)) {
                rendererExcludedAnnotationTypes.add(annotationType);
            }
        }

        /** The annotations that the page image leaves out, because something else shows them. */
        @NonNull
        public List<Annotation> getRendererExcludedAnnotations() {
            return Collections.unmodifiableList(new ArrayList<>(rendererExcludedAnnotations));
        }

        public void enableRenderingForAnnotation(@NonNull Annotation annotation) {
            rendererExcludedAnnotations.remove(annotation);
        }

        public void disableRenderingForAnnotation(@NonNull Annotation annotation) {
            // Duplicates are rejected by equals, which keeps a single remove in
            // enableRenderingForAnnotation enough.
            if (!rendererExcludedAnnotations.contains(annotation)) {
                rendererExcludedAnnotations.add(annotation);
            }
        }

        public boolean isAnnotationExcludedFromRendering(@NonNull Annotation annotation) {
            return rendererExcludedAnnotations.contains(annotation);
        }

        /**
         * Always false in this state.
         */
        public boolean isRedactionPreviewEnabled() {
            return false;
        }

        public boolean getDontRenderText() {
            return false;
        }
    }
}
