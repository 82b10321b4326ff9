package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The view of one page inside the {@link DocumentView}: it is placed and sized by the layout
 * manager and holds the {@link PageView} that draws the page. A page layout is reused for other
 * pages: {@link #bind(State)} attaches it to a page and {@link #recycle()} detaches it.
 */
public class PageLayout extends ViewGroup implements Recyclable {
    @NonNull private final DocumentView documentView;
    @NonNull private final PdfConfiguration configuration;
    @NonNull private final PageView pageView;
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    @NonNull private final AnnotationRenderingCoordinator annotationRenderingCoordinator;
    @NonNull private final SpecialModeView specialModeView;
    /** Made anew for each page bound, since it edits that page of that document. */
    private PageEditor pageEditor;
    @Nullable private State state;
    private final Rect localVisibleRect = new Rect();

    public PageLayout(@NonNull DocumentView documentView,
                      @NonNull PdfConfiguration configuration,
                      @Nullable ActionResolver actionResolver,
                      @NonNull PageView.PageViewListener pageViewListener) {
        super(documentView.getContext());
        this.documentView = documentView;
        this.configuration = configuration;
        this.annotationHitDetector = new AnnotationHitDetector(getContext(), this);
        this.pageView = new PageView(this, pageViewListener, configuration, actionResolver, annotationHitDetector);
        addView(pageView);
        this.annotationRenderingCoordinator = new AnnotationRenderingCoordinator(this, configuration, documentView.getAnnotationViewsFactory());
        // Drawn over the page and its annotations, so the special modes get the touches first.
        this.specialModeView = new SpecialModeView(getContext(), annotationHitDetector);
        addView(specialModeView);
    }

    public void bind(@NonNull State state) {
        this.state = state;
        state.zoom = documentView.getZoomScale(state.getPageIndex());
        pageView.bind(state);
        pageEditor = new PageEditor(this, state.getDocument(), configuration, documentView.getAnnotationEventDispatcher(), documentView,
            documentView.getOnEditRecordedListener(), annotationHitDetector, documentView.getAnnotationThemeConfiguration());
        pageEditor.initialiseMeasurementSnapper(state.getDocument(), state.getPageIndex());
        // The page shows its image once the annotations drawn over it are known.
        annotationRenderingCoordinator.onBindToPage(state, documentView);
        specialModeView.bringToFront();
    }

    @Override
    public void recycle() {
        specialModeView.recycle();
        if (pageEditor != null) {
            pageEditor.recycle();
        }
        annotationRenderingCoordinator.recycle();
        pageView.recycle();
        state = null;
    }

    /** The page's image was drawn: selections and overlaid annotations are shown from now on. */
    public void onPageRendered() {
        if (state == null) return;
        pageEditor.onPageRendered();
        annotationRenderingCoordinator.onPageLayoutRendered();
    }

    /** The annotations drawn over the page are ready, so the page may show its image. */
    public void onAnnotationOverlayReady() {
        pageView.onAnnotationOverlayReady();
    }

    /** Selects, moves and deletes the annotations of the page; null before a page is bound. */
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    @NonNull
    public AnnotationRenderingCoordinator getAnnotationRenderingCoordinator() {
        return annotationRenderingCoordinator;
    }

    @NonNull
    public SpecialModeView getSpecialModeView() {
        return specialModeView;
    }

    /** The page editor's gestures come before the page's own (taps on links, page clicks). */
    @NonNull
    public GestureReceiver getGestureReceiver() {
        if (pageEditor == null) {
            return pageView.getGestureReceiver();
        }
        return new SimpleGestureReceiver.OrderedGestureReceiverGroup(Arrays.asList(pageEditor.getGestureReceiver(), pageView.getGestureReceiver()));
    }

    /** Scrolls the document so that the rect (PDF points) of this page is in view, when it isn't. */
    public void ensurePDFRectVisible(@NonNull RectF pdfRect, boolean animated) {
        if (state == null) return;
        final RectF visible = new RectF();
        final RectF sorted = new RectF(pdfRect);
        sorted.sort();
        if (documentView.getVisiblePdfRect(visible, state.getPageIndex())) {
            visible.sort();
            if (visible.contains(sorted)) return;
        }
        documentView.scrollTo(pdfRect, state.getPageIndex(), animated ? ENSURE_VISIBLE_ANIMATION_MS : 0, false);
    }

    public boolean hasState() {
        return state != null;
    }

    @NonNull
    public State getState() {
        if (state == null) {
            throw new IllegalStateException("The page layout is not bound to a page.");
        }
        return state;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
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
        return documentView.getPdfToPageLayoutTransformation(state.getPageIndex(), outMatrix);
    }

    /** The part of this layout inside the document view's viewport, in this layout's pixels; empty when none. */
    @NonNull
    public Rect getLocalVisibleRect() {
        final int scrollX = documentView.getScrollX();
        final int scrollY = documentView.getScrollY();
        if (!localVisibleRect.setIntersect(
                new Rect(getLeft(), getTop(), getRight(), getBottom()),
                new Rect(scrollX, scrollY, scrollX + documentView.getWidth(), scrollY + documentView.getHeight()))) {
            localVisibleRect.setEmpty();
            return new Rect(localVisibleRect);
        }
        localVisibleRect.offset(-getLeft(), -getTop());
        return new Rect(localVisibleRect);
    }

    public boolean isPageVisibleToUser() {
        return state != null && getVisibility() == View.VISIBLE && !getLocalVisibleRect().isEmpty();
    }

    /** Brings the page to the current zoom and position; with force, tiles are rendered anew. */
    public void updateView(boolean force) {
        if (state == null) return;
        state.zoom = documentView.getZoomScale(state.getPageIndex());
        pageView.updateView(force);
        pageEditor.updateView();
        annotationRenderingCoordinator.updateView();
        specialModeView.updateView();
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
                    pageView.removeRenderListener(this);
                    listener.onPageRendered(page, renderType);
                }
            });
        }
        pageView.refreshRenderedImage(force);
    }

    /** The page, the annotations over it, the selection and the special mode all cover the whole page. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private static final long ENSURE_VISIBLE_ANIMATION_MS = 200;

    /** What a page layout shows: the page, its size at zoom 1, and what is left out of its image. */
    public static class State {
        @NonNull private final InternalPdfDocument document;
        private final int pageIndex;
        @NonNull private final Size unscaledPageLayoutSize;
        @NonNull private final PageRenderConfiguration pageRenderConfiguration;
        @NonNull private final List<AnnotationType> rendererExcludedAnnotationTypes;
        @NonNull private final List<Annotation> rendererExcludedAnnotations = new ArrayList<>();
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
            return Collections.unmodifiableList(rendererExcludedAnnotationTypes);
        }

        /** The annotations that the page image leaves out, because something else shows them. */
        @NonNull
        public List<Annotation> getRendererExcludedAnnotations() {
            return Collections.unmodifiableList(rendererExcludedAnnotations);
        }

        /** Leaves the annotation out of the page image, e.g. while a view shows it. */
        public void disableRenderingForAnnotation(@NonNull Annotation annotation) {
            if (!rendererExcludedAnnotations.contains(annotation)) {
                rendererExcludedAnnotations.add(annotation);
            }
        }

        public void enableRenderingForAnnotation(@NonNull Annotation annotation) {
            rendererExcludedAnnotations.remove(annotation);
        }

        public boolean isAnnotationExcludedFromRendering(@NonNull Annotation annotation) {
            return rendererExcludedAnnotations.contains(annotation);
        }

        public void disableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            if (!rendererExcludedAnnotationTypes.contains(annotationType)) {
                rendererExcludedAnnotationTypes.add(annotationType);
            }
        }

        public void enableRenderingForAnnotationType(@NonNull AnnotationType annotationType) {
            rendererExcludedAnnotationTypes.remove(annotationType);
        }

        public boolean isRedactionPreviewEnabled() {
            return false;
        }

        public boolean getDontRenderText() {
            return false;
        }
    }
}
