/*
 * Shows one document page as a single Android view built from stacked layers: a low-resolution
 * background, high-resolution tiles, optional text blocks, annotations and custom drawables. Touch
 * gestures go to the annotation layer's receiver first, then to the page-level tap and long-press
 * handlers. The two annotation flags let those handlers know whether the annotation layer already
 * took the same gesture. bind hands a page state to every layer, installs the accessibility
 * delegate and subscribes to a debounced rendering queue that redraws the low-res and tile layers
 * on the main thread. recycle clears that state and disposes the subscription so the view can be
 * bound again, and render completions reach listeners through onSubviewRendered.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.RxQueue;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.subview.AnnotationsSubview;
import com.pspdfkit.internal.views.page.subview.DrawableSubview;
import com.pspdfkit.internal.views.page.subview.LowResSubview;
import com.pspdfkit.internal.views.page.subview.TextBlocksSubview;
import com.pspdfkit.internal.views.page.subview.TileSubview;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PageView extends View implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {
    @NonNull
    private final PageLayout pageLayout;
    @NonNull
    private final PageViewListener pageViewListener;

    /**
     * Guarded by synchronizing on the list itself. The constructor and recycle both put
     * pageViewListener here, so it receives render callbacks by default.
     */
    @NonNull
    private final List<OnPageRenderedListener> onPageRenderedListeners = new ArrayList<>();
    /**
     * Receivers are passed in this order: the annotation layer first, then the page tap handler,
     * then the page long-press handler.
     */
    private final SimpleGestureReceiver.OrderedGestureReceiverGroup pageViewGestureReceiver;
    @NonNull
    private final LowResSubview lowResSubview;
    @NonNull
    private final TileSubview tileSubview;
    @NonNull
    private final DrawableSubview drawableSubview;
    /**
     * Optional layer; every use below checks it for null first.
     */
    @Nullable
    private TextBlocksSubview textBlocksSubview;
    AnnotationsSubview annotationsSubview;

    /**
     * Null before bind and after recycle; getPageTextBlock and the rendering queue consumer check
     * it before touching the document.
     */
    private PageLayout.State state;

    public PageView(
            @NonNull PageLayout pageLayout,
            @NonNull PageViewListener pageViewListener,
            @NonNull PdfConfiguration configuration,
            @Nullable ActionResolver actionResolver,
            @NonNull AnnotationHitDetector hitDetector) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.pageViewListener = pageViewListener;
        addRenderListener(pageViewListener);
        lowResSubview = new LowResSubview(this, configuration);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        this.tileSubview = new TileSubview(this, metrics);
        this.annotationsSubview =
                new AnnotationsSubview(
                        this,
                        actionResolver,
                        new AnnotationClickListener(),
                        new AnnotationLongPressListener(),
                        configuration,
                        hitDetector);
        this.drawableSubview = new DrawableSubview(this);

        pageViewGestureReceiver =
                new SimpleGestureReceiver.OrderedGestureReceiverGroup(
                        Arrays.asList(
                                annotationsSubview.getGestureReceiver(),
                                new PageViewClickManager(),
                                new PageViewLongPressManager()));

        // setDefaultFocusHighlightEnabled exists only from API 26 (Android O), so older devices
        // skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }

        setFocusable(/* focusable: */ true);
    }

    /**
     * Handles taps that reach the page itself and reports them as clicks with no annotation, using
     * PDF coordinates.
     */
    private class PageViewClickManager extends SimpleGestureReceiver {
        @Override
        public boolean onTap(@NonNull MotionEvent e) {
            // The flag is set by AnnotationClickListener when the annotation layer reported this
            // tap. Clearing it lets the next tap start fresh, and returning false keeps the page
            // listener from hearing the same tap twice.
            if (annotationClicked) {
                // We have to reset, but always return false.
                annotationClicked = false;
                return false;
            }

            // Taps that fall outside this view's bounds are not reported.
            if (!ViewUtils.isInView(PageView.this, e)) {
                return false;
            }

            PointF point = new PointF(e.getX(), e.getY());
            // The point is converted in place with the current PDF-to-view matrix, so the listener
            // gets page coordinates in PDF space.
            TransformationUtils.convertViewPointToPdfPoint(point, getPdfToPageViewTransformation());
            return pageViewListener.onPageViewClicked(PageView.this, e, point, null);
        }

        @Override
        public boolean isInterestedInTap(@NonNull MotionEvent e) {
            // Interested in every tap so that onTap also runs for taps whose only effect is
            // clearing annotationClicked.
            return true;
        }
    }

    private class PageViewLongPressManager extends SimpleGestureReceiver {

        @Override
        public boolean onLongPress(@NonNull MotionEvent e) {
            // True only when the listener declined an annotation long press. It is cleared here
            // and no page-level long press is reported for that gesture.
            if (annotationLongPressed) {
                // We have to reset, but always return false.
                annotationLongPressed = false;
                return false;
            }

            if (!ViewUtils.isInView(PageView.this, e)) {
                return false;
            }

            PointF point = new PointF(e.getX(), e.getY());
            TransformationUtils.convertViewPointToPdfPoint(point, getPdfToPageViewTransformation());
            return pageViewListener.onPageViewLongPress(PageView.this, e, point, null);
        }

        @Override
        public boolean isInterestedInLongPress(@NonNull MotionEvent e) {
            return true;
        }
    }

    /**
     * Reports a click on an annotation and sets annotationClicked whatever the listener returns,
     * so the page tap manager then skips this tap.
     */
    private class AnnotationClickListener implements AnnotationsSubview.OnAnnotationClickListener {
        @Override
        public boolean onAnnotationClicked(
                AnnotationsSubview sender,
                Annotation annotation,
                MotionEvent motionEvent,
                PointF pdfPoint,
                PointF viewPoint) {
            annotationClicked = true;
            return pageViewListener.onPageViewClicked(
                    PageView.this, motionEvent, pdfPoint, annotation);
        }
    }

    private class AnnotationLongPressListener
            implements AnnotationsSubview.OnAnnotationLongPressListener {
        @Override
        public boolean onAnnotationLongPress(
                AnnotationsSubview sender,
                Annotation annotation,
                MotionEvent motionEvent,
                PointF pdfPoint,
                PointF viewPoint) {
            final boolean handled =
                    pageViewListener.onPageViewLongPress(
                            PageView.this, motionEvent, pdfPoint, annotation);
            // The flag is set only when the listener did not handle the long press, so
            // PageViewLongPressManager skips the page-level report.
            annotationLongPressed = !handled;
            return handled;
        }
    }

    /**
     * Shared between the annotation listeners, which set them, and the page gesture managers,
     * which read and clear them.
     */
    private boolean annotationClicked = false;
    private boolean annotationLongPressed = false;

    /**
     * Skipped for a zero width or height, as before the first layout, and when the low-res layer
     * reports it has nothing to render.
     */
    private void considerLowResRendering(int width, int height) {
        if (width > 0 && height > 0 && lowResSubview.needsRendering()) {
            lowResSubview.render();
        }
    }

    /**
     * ArrayList accepts duplicates, so adding a listener twice makes it fire twice;
     * removeRenderListener drops one copy per call.
     */
    public void addRenderListener(@NonNull OnPageRenderedListener listener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.add(listener);
        }
    }

    /**
     * Stores the state and binds every layer, then installs the accessibility delegate and starts
     * the rendering subscription. The layout request leads to onLayout, which may start low-res
     * rendering.
     */
    public void bind(@NonNull PageLayout.State state) {
        this.state = state;
        lowResSubview.bind(state);
        tileSubview.bind(state);
        annotationsSubview.bind(state);
        drawableSubview.bind(state);
        if (textBlocksSubview != null) {
            textBlocksSubview.bind(state);
        }

        // The page layout's parent is passed as the DocumentView that answers the delegate's page
        // position and navigation queries.
        ViewCompat.setAccessibilityDelegate(
                this,
                new PageViewAccessibilityDelegate(
                        getParentView().getParentView(), state.getDocument(), state.getPageIndex()));

        // Start loading text blocks if the text blocks subview exists.
        if (textBlocksSubview != null) {
            textBlocksSubview.loadTextBlocks();
        }
        prepareRenderingQueue();
        requestLayout();
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return pageViewGestureReceiver;
    }

    public Rect getLocalVisibleRect() {
        return pageLayout.getLocalVisibleRect();
    }

    /**
     * Converts the view point to PDF space, asks the document for the text rectangle near it, then
     * maps the result back to view space. Returns an empty rectangle when unbound and null when
     * the document finds no text.
     */
    @Nullable
    public RectF getPageTextBlock(int x, int y) {
        if (state == null) {
            return new RectF();
        }
        final Matrix pdfToViewTransformation = getPdfToPageViewTransformation();

        final PointF point = new PointF(x, y);
        TransformationUtils.convertViewPointToPdfPoint(point, pdfToViewTransformation);
        // For example, if 4 dp converts to 8 px, a block mapped to (100, 100, 200, 120) grows to
        // (92, 92, 208, 128).
        final int tolerance = ViewUtils.dpToPx(getContext(), 4);

        final RectF textBlock =
                state.getDocument().getPageTextRect(state.getPageIndex(), point, tolerance);
        if (textBlock != null) {
            TransformationUtils.convertPdfRectToViewRect(textBlock, pdfToViewTransformation);
            // Add some tolerance from the surrounding area
            textBlock.inset(-tolerance, -tolerance);
        }
        return textBlock;
    }

    @NonNull
    public PageLayout getParentView() {
        return pageLayout;
    }

    /**
     * Fills the caller's matrix rather than allocating one.
     */
    public void getPdfToPageViewTransformation(@NonNull Matrix matrix) {
        pageLayout.getPdfToViewTransformation(matrix);
    }

    /**
     * Counts as rendered only once every tile reports being rendered.
     */
    public boolean hasRenderedHighRes() {
        return tileSubview.allTilesRendered();
    }

    public boolean hasRenderedLowRes() {
        return lowResSubview.hasRendered();
    }

    public boolean isPageVisibleToUser() {
        return pageLayout.isPageVisibleToUser();
    }

    public void onAnnotationOverlayReady() {
        lowResSubview.onPageReadyForDisplay();
    }

    /**
     * Created, z-order and removed events do nothing here; only updates are forwarded to the
     * annotation layer.
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {}

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        annotationsSubview.onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationZOrderChanged(
            int pageIndex,
            @NonNull List<Annotation> oldOrder,
            @NonNull List<Annotation> newOrder) {}

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {}

    /**
     * Layers are drawn in stacking order: background, tiles, text blocks, annotations, and custom
     * drawables on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the low res sub-view can't draw it means that the background hasn't been rendered,
        // so we just bail out and don't continue to the other subviews.
        if (!lowResSubview.draw(canvas)) {
            return;
        }
        tileSubview.draw(canvas);
        if (textBlocksSubview != null) {
            textBlocksSubview.draw(canvas);
        }
        annotationsSubview.draw(canvas);
        drawableSubview.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // onSizeChanged makes the same check with the new size, so either a layout pass or a
        // resize can start low-res rendering.
        considerLowResRendering(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        considerLowResRendering(w, h);
    }

    /**
     * Forwards a finished render of the given type to every registered listener.
     */
    public void onSubviewRendered(@NonNull RenderType renderType) {
        this.notifyRenderListenersOfRendering(renderType);
    }

    public enum RenderType {
        LowRes,
        Detail
    }

    /**
     * Clicks from accessibility or keyboard carry no event, point or annotation, so all three are
     * passed as null.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return pageViewListener.onPageViewClicked(PageView.this, null, null, null);
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners during its own callback. The
     * lock is re-entrant on the same thread, so this does not deadlock.
     */
    private void notifyRenderListenersOfRendering(@NonNull RenderType renderType) {
        synchronized (onPageRenderedListeners) {
            for (final OnPageRenderedListener listener :
                    new ArrayList<>(onPageRenderedListeners)) {
                listener.onPageRendered(this, renderType);
            }
        }
    }

    /**
     * Only one event type exists; the subscriber ignores the value.
     */
    private static final Integer EVENT_REFRESH_RENDERING = 1;
    /**
     * Refresh posts closer together than this collapse into one render. Posts at 0, 20 and 40 ms
     * produce a single render about 50 ms after the last post, near 90 ms.
     */
    private static final int PAGE_RENDERING_DEBOUNCE_MS = 50;
    private final RxQueue<Integer> renderingQueue = new RxQueue<>();
    @Nullable private Disposable renderingQueueDisposable = null;

    /**
     * Debounced events are delivered on the Android main thread, because the low-res and tile
     * layers render into this view.
     */
    private void prepareRenderingQueue() {
        renderingQueueDisposable =
                renderingQueue
                        .queue()
                        .debounce(PAGE_RENDERING_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (i) -> {
                                    // The view may have been recycled or detached during the
                                    // debounce delay, so a late event is dropped.
                                    if (state == null || !isAttachedToWindow()) {
                                        return;
                                    }

                                    lowResSubview.render();
                                    tileSubview.render();
                                },
                                (error) ->
                                        PdfLog.e(
                                                "PSPDFKit.PdfView",
                                                error,
                                                "Exception in rendering queue!"));
    }

    /**
     * Reverses bind: clears the state, restores pageViewListener as the only render listener as in
     * the constructor, recycles every layer and disposes the rendering subscription.
     */
    @Override
    public void recycle() {
        state = null;

        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.clear();
            onPageRenderedListeners.add(pageViewListener);
        }

        lowResSubview.recycle();
        tileSubview.recycle();
        annotationsSubview.recycle();
        drawableSubview.recycle();
        if (textBlocksSubview != null) {
            textBlocksSubview.recycle();
        }
        renderingQueueDisposable = RxJavaUtils.safelyDispose(renderingQueueDisposable);
    }

    /**
     * This getLocalVisibleRect(Rect) is View's own overload, which returns false when no part of
     * the view is on screen. Without force, hidden pages queue no refresh.
     */
    public void refreshRenderedImage(boolean force) {
        if (force || getLocalVisibleRect(new Rect())) {
            renderingQueue.post(EVENT_REFRESH_RENDERING);
        }
    }

    public void removeRenderListener(@NonNull OnPageRenderedListener listener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.remove(listener);
        }
    }

    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> drawableProviders) {
        drawableSubview.setDrawableProviders(drawableProviders);
    }

    /**
     * Only the tile layer receives forceRender; the low-res layer is not updated here.
     */
    public void updateView(boolean forceRender) {

        tileSubview.updateView(forceRender);
        annotationsSubview.updateView();
        drawableSubview.updateView();
        if (textBlocksSubview != null) {
            textBlocksSubview.updateView();
        }
    }

    /**
     * Android redraws for a drawable's invalidations only when verifyDrawable accepts it, so
     * drawables owned by the drawable layer must be claimed here.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return drawableSubview.managesDrawable(who) || super.verifyDrawable(who);
    }

    @NonNull
    public Matrix getPdfToPageViewTransformation() {
        return pageLayout.getPdfToViewTransformation(null);
    }

    /**
     * Base for the layers drawn onto the page view's canvas. state is set by bind and cleared by
     * recycle, and overriding recycle must call super so it gets cleared. PageView checks draw's
     * result only for the low-res layer, where false stops all later drawing.
     */
    public abstract static class Subview implements Recyclable {
        protected static final int PAGE_NOT_SET = -1;
        protected final PageView pageView;
        @Nullable protected PageLayout.State state;

        protected Subview(@NonNull PageView view) {
            pageView = view;
        }

        public void bind(@NonNull PageLayout.State state) {
            this.state = state;
        }

        public abstract boolean draw(@NonNull Canvas canvas);

        public abstract void updateView();

        @Override
        @CallSuper
        public void recycle() {
            state = null;
        }
    }

    /**
     * Called with the page and whether its low-res or detail rendering has finished.
     */
    public interface OnPageRenderedListener {
        void onPageRendered(@NonNull PageView page, @NonNull RenderType renderType);
    }

    /**
     * Handlers return whether they handled the event. For a long press on an annotation, false
     * lets the page long-press manager skip the gesture.
     */
    public interface PageViewListener extends OnPageRenderedListener {
        // Tap events
        boolean onPageViewClicked(
                @NonNull PageView page,
                @Nullable MotionEvent event,
                @Nullable PointF pdfPoint,
                @Nullable Annotation annotation);

        // Long press event
        boolean onPageViewLongPress(
                @NonNull PageView page,
                @Nullable MotionEvent event,
                @Nullable PointF pdfPoint,
                @Nullable Annotation annotation);
    }
}
