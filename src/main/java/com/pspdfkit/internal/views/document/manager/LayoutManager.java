package com.pspdfkit.internal.views.document.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View.MeasureSpec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The scroll manager handles UI specific events that occur when interacting with a
 * DocumentView. It controls its snapping, zooming, and scrolling, as well as returns
 * important information about the View's state and positioning.
 */
public abstract class LayoutManager {
    //
    // Properties
    //

    public static final int PAGE_NOT_SET = -1;
    public static final int SNAP_TO_PAGE_DELAY = 50;
    public static final int MIN_FLING_SPEED_FOR_PAGE_CHANGE = 2000;
    public static final int MIN_SCROLL_DISTANCE_DP = 32;

    protected static final int ANIM_SNAP_MS = 400;
    protected static final int ANIM_NONE_MS = 0;
    protected static final int DEFAULT_SCROLL_ON_PAGE_CHANGED_DELAY = 100;
    protected static final int DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY = 500;
    /**
     * The zoom factor used for a double tap on a page.
     */
    protected static final float DOUBLE_TAP_ZOOM_FACTOR = 2.5f;

    protected final PdfDocument document;
    protected final float defaultZoomScale;
    protected final float maxZoomScale;
    protected final float minZoomScale;
    protected final int pageSpacing;

    protected int screenWidth;
    protected int screenHeight;
    protected int insetLeft = 0;
    protected int insetTop = 0;
    protected int insetOffsetLeft = 0;
    protected int insetOffsetTop = 0;
    protected boolean isTouching = false;
    protected @Nullable ViewState pendingViewStateForRestore;
    protected final DocumentView dv;
    /**
     * One timer Completable is shared, and each subscription starts a new wait of
     * SNAP_TO_PAGE_DELAY milliseconds on the main thread.
     */
    private final Completable snapToPageDelayCompletable = Completable.timer(SNAP_TO_PAGE_DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    private final Action snapToPageAction = this::snapToPage;
    protected final PageIndexConverter pageIndexConverter;

    private @Nullable Disposable snapToPageDisposable = null;

    /*
     * Collects runnables that were passed to {@link #postOnScroll(Runnable)} until
     * they are run by {@link #executeOnScrollRunnables()}.
     */
    private final List<Runnable> onScrollRunnables = new ArrayList<>();

    /**
     * Default constructor
     * @param documentView The document view of the layout
     * @param viewWidth The width of the View that contains the manager
     * @param viewHeight The height of the View that contains the manager
     * @param defaultZoomScale The default zoom scale multiplier
     * @param minZoomScale The minimum zoom scale multiplier of the document
     * @param maxZoomScale The maximum zoom scale multiplier of the document
     * @param pageSpacingPx The space between adjacent pages of the document in pixels
     * @param pageIndexConverter Page index converter.
     */
    protected LayoutManager(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float defaultZoomScale,
                            float minZoomScale, float maxZoomScale, int pageSpacingPx,
                            @NonNull PageIndexConverter pageIndexConverter) {

        this.dv = documentView;
        this.document = documentView.getDocument();
        this.screenWidth = viewWidth;
        this.screenHeight = viewHeight;
        this.defaultZoomScale = defaultZoomScale;
        this.minZoomScale = minZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.pageSpacing = pageSpacingPx;
        this.pageIndexConverter = pageIndexConverter;
    }

    //
    // Public methods
    //

    /**
     * Throws away a fling event if it was lower than a threshold or occurred in the opposite direction
     * of the initial distance.
     *
     * @param density The devices pixel density.
     * @param initialDistance The initial fling event distances in pixels.
     * @param velocity The initial fling event velocity.
     * @return Returns the modified velocity.
     */
    public static int adaptFlingVelocityForPaginatedScrolling(float density, int initialDistance, int velocity) {
        // With a velocity of 0, signum is 0 and differs from any nonzero distance, so a zero fling
        // always returns 0. For example, at density 2 the distance must reach 64 px.
        boolean signsAreDifferent = Math.signum(initialDistance) != Math.signum(velocity);
        boolean minDistanceNotReached = Math.abs(initialDistance) < MIN_SCROLL_DISTANCE_DP * density;
        if (signsAreDifferent || minDistanceNotReached) {
            return 0;
        }
        return velocity;
    }

    private boolean isSnapToPageActionScheduled() {
        return snapToPageDisposable != null && !snapToPageDisposable.isDisposed();
    }

    /**
     * Runnables added while this loop runs would change the list during iteration, and a
     * ConcurrentModificationException is thrown.
     */
    public void executeOnScrollRunnables() {
        for (final Runnable r : onScrollRunnables) {
            r.run();
        }
        onScrollRunnables.clear();
    }

    public abstract boolean computeScroll();

    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    public DocumentView getDocumentView() {
        return dv;
    }

    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    public float getMinZoomScale() {
        return minZoomScale;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public abstract int getMaxScrollX();

    public abstract int getMaxScrollY();

    public abstract int getPageIndex(int layoutModeX, int id);

    public abstract int getSiblingPageIndex(int page);

    public abstract int getPageHeight(int page);

    public abstract int getPageWidth(int page);

    public abstract int getPageX(int page);

    public abstract int getPageY(int page);

    public abstract float getZoomScale(int page);

    public Matrix getPdfToPageLayoutTransformation(int pageIndex, @Nullable Matrix outMatrix) {
        // Reuse the given matrix if there is one, otherwise create a new one.
        if (outMatrix != null) {
            outMatrix.reset();
        } else {
            outMatrix = new Matrix();
        }
        float pageHeight = getPageHeight(pageIndex);
        // This maps PDF points to layout pixels with the Y axis flipped. For example, a page 792
        // pt high shown at 1584 px gives a scale of 2, so PDF y=0 maps to layout y=1584.
        float scale = pageHeight / document.getPageSize(pageIndex).height;
        outMatrix.setScale(scale, -scale);
        outMatrix.postTranslate(0, pageHeight);
        return outMatrix;
    }

    /**
    * Returns the current view/screen state of the manager.
    */
    public ViewState getViewState() {
        // If we're already trying to restore a view state,
        // return that one instead of the current state of the view.
        if (pendingViewStateForRestore != null) {
            // While a restore is pending, the saved state is returned so a second save does not
            // capture the view before the restore has been applied.
            return pendingViewStateForRestore;
        }

        return new ViewState(getVisiblePdfRect(), getCurrentPageIndex(), getZoomScale(getCurrentPageIndex()));
    }

    public abstract Size getUnscaledPageSize(int page);

    protected RectF getVisiblePageRect(int page) {
        final RectF result = new RectF();
        // The result is in page layout coordinates: it is the screen viewport offset by the page
        // origin and has the size of the screen.
        result.left = dv.getScrollX() - getPageX(page);
        result.top = dv.getScrollY() - getPageY(page);
        result.right = result.left + screenWidth;
        result.bottom = result.top + screenHeight;
        return result;
    }

    public RectF getVisiblePageRect() {
        return getVisiblePageRect(getCurrentPageIndex());
    }

    /**
     * Method returns the currently visible pdf rect.
     *
     * @return the currently visible part of the current pdf page.
     */
    public RectF getVisiblePdfRect() {
        RectF visiblePageRectOnCurrentPage = getVisiblePageRect();
        TransformationUtils.convertViewRectToPdfRect(visiblePageRectOnCurrentPage, getPdfToPageLayoutTransformation(getCurrentPageIndex(), null));
        return visiblePageRectOnCurrentPage;
    }

    /**
     * Returns the currently visible rect on the screen, in screen coordinates.
     */
    public RectF getVisibleScreenRect() {
        return new RectF(0, 0, screenWidth, screenHeight);
    }

    public abstract int getHorizontalScrollbarOffset();

    public abstract int getVerticalScrollbarOffset();

    public abstract int getHorizontalScrollbarRange();

    public abstract int getVerticalScrollbarRange();

    public abstract int getCurrentPageIndex();

    /**
     * Returns whether the manager is currently zooming.
     *
     * @return {@code true} if the manager is zooming, otherwise {@code false}.
     */
    public abstract boolean isZooming();

    /**
     * Returns whether the manager is idle, which means that no animations are running and the scrolling manager is not currently zooming.
     *
     * @return {@code true} if the manager is idle, {@code false} otherwise.
     */
    public boolean isIdle() {
        // A pending snap, queued runnables or a pending restore all count as activity, so the
        // manager is not idle until every one of them has finished.
        return !isZooming() && !computeScroll() && !isSnapToPageActionScheduled() && onScrollRunnables.isEmpty() &&
                pendingViewStateForRestore == null;
    }

    /**
     * Method indicating whether view state restoration is currently in progress.
     *
     * @return {@code true} if view state is currently being restored, {@code false} otherwise.
     * */
    public boolean isRestoringViewState() {
        return pendingViewStateForRestore != null;
    }

    /**
     * @return True if the user touches the screen.
     */
    public boolean isTouching() {
        return isTouching;
    }

    /**
     * Method used to notify this LayoutManager instance that the size
     * of a view/screen inside which this LayoutManager is linked has changed.
     * <p>
     * Upon resize, the previously visible area is kept in view if possible.
     *
     * @param newWidthPx  The width of the view/screen in pixels.
     * @param newHeightPx The height of the view/screen in pixels.
     */
    public void onSizeChanged(int newWidthPx, int newHeightPx) {
        // compute the offset of the new screen bounds
        insetOffsetLeft = dv.getLeft() - insetLeft;
        insetOffsetTop = dv.getTop() - insetTop;
        insetLeft = dv.getLeft();
        insetTop = dv.getTop();
        screenWidth = newWidthPx;
        screenHeight = newHeightPx;

        // apply offset into zoom rect to account for scrolling
        final RectF zoomRectInScreenCoordinates = getVisibleScreenRect();
        zoomRectInScreenCoordinates.left += insetOffsetLeft;
        zoomRectInScreenCoordinates.top += insetOffsetTop;
        // Right and bottom use the new screen size, so the rect keeps its origin while its size
        // matches the resized view.
        zoomRectInScreenCoordinates.right = zoomRectInScreenCoordinates.left + screenWidth;
        zoomRectInScreenCoordinates.bottom = zoomRectInScreenCoordinates.top + screenHeight;

        zoomToScreenRect(zoomRectInScreenCoordinates, 0);
        isTouching = false;
        // isTouching is reset because a resize can interrupt a gesture, and a delayed snap then
        // aligns the page.
        postSnapToPage();
    }

    /**
     * Handles a "down" event. This is the first event in a series of touch events.
     *
     * @return True if the event was handled, false otherwise.
     */
    public abstract boolean onDown();

    /**
     * Handles a double tap event.
     *
     * @return True if the event was handled, false otherwise.
     */
    public abstract boolean onDoubleTap(int x, int y);

    /**
     * Handles a scroll event.
     *
     * @param distanceX The number of pixels to scroll in the X direction
     * @param distanceY The number of pixels to scroll in the Y direction
     * @return True if the event was handled, false otherwise.
     */
    public abstract boolean onScroll(int distanceX, int distanceY);

    /**
     * Handles a fling event.
     *
     * @param velocityX The speed in the x direction to scroll
     * @param velocityY The speed in the y direction to scroll
     * @return True if the event was handled, false otherwise.
     */
    public abstract boolean onFling(int velocityX, int velocityY);

    /**
     * Handles the occurrence of a scale begin event.
     *
     * @param focusX The x coordinate of the focus of the scale event
     * @param focusY The y coordinate of the focus of the scale event
     * @param ndp    The normalized delta pinch.
     * @return True if the event should be processed in the scale, false otherwise.
     */
    public abstract boolean onScaleBegin(float focusX, float focusY, float ndp);

    /**
     * Handles the occurrence of a scale event.
     *
     * @param focusX The x coordinate of the focus of the scale event
     * @param focusY The y coordinate of the focus of the scale event
     * @param ndp    The normalized delta pinch.
     * @return True if the event was handled, false otherwise.
     */
    public abstract boolean onScale(float focusX, float focusY, float ndp);

    /**
     * Handles the occurrence of a scale end event.
     *
     * @param ndp The normalized delta pinch.
     */
    public abstract void onScaleEnd(float ndp);

    /**
     * Handles an up event.
     *
     * @param timeElapsedWasTooShort Whether the time elapsed was too short and therefore the event shouldn't count as a user-interaction and instead should be ignored.
     */
    public abstract void onUp(boolean timeElapsedWasTooShort);

    /**
     * Sets the currently visible page.
     *
     * @param page The page index that we should change to.
     */
    public void setPage(int page) {
        setPage(page, false);
    }

    /**
     * Sets the given page without animation, used before zooming.
     */
    protected void setPageForZooming(int page) {
        setPage(page, false);
    }

    public abstract void setPage(int page, boolean animate);

    /**
     * This sets the view state and notifies all the listeners once the zoom has been set.
     * The restoring is posted to run on scroll, and the view is notified once it has been applied.
     * */
    public void setViewState(final ViewState viewState) {
        this.pendingViewStateForRestore = viewState;
        // The page is set without animation first, so the page layout exists when the queued
        // restore runs.
        setPageForZooming(viewState.currentPageIndex);
        postOnScroll(() -> {
            final PointF center = DrawingUtils.getRectCenter(viewState.visiblePdfRect);
            Matrix pdfToPageLayoutTransformationMatrix = getPdfToPageLayoutTransformation(viewState.currentPageIndex, null);
            TransformationUtils.convertPdfPointToViewPoint(center, pdfToPageLayoutTransformationMatrix);
            // A zoom of 2 on a 1080 px wide screen gives a 540 px wide rect centred on the saved
            // centre point.
            final int zoomRectWidth = (int) (screenWidth / viewState.currentZoom);
            final int zoomRectHeight = (int) (screenHeight / viewState.currentZoom);
            // center this rect on zoomCenter
            final RectF zoomRect =
                new RectF(center.x - zoomRectWidth / 2f, center.y - zoomRectHeight / 2f, center.x + zoomRectWidth / 2f,
                    center.y + zoomRectHeight / 2f);
            zoomToPageRect(snapRectToPage(zoomRect), viewState.currentPageIndex, 0);
            // The reference check means that a newer setViewState queued after this one keeps its
            // pending state, and only the latest restore notifies the view.
            if (pendingViewStateForRestore == viewState) {
                pendingViewStateForRestore = null;
                // if the pending state is still the same, call the listener.
                dv.onViewStateRestored(viewState);
            }
        });
    }

    /**
     * Handles a layout event for a page holder object. This occurs when the view is
     * initially shown, or if the view's layout needs re-called.
     *
     * @param child The page holder to layout.
     */
    public void layoutChild(PageLayout child) {
        final int page = child.getState().getPageIndex();
        final int x = getPageX(page);
        final int y = getPageY(page);
        child.layout(x, y, x + getPageWidth(page), y + getPageHeight(page));
    }

    /**
     * Handles a measure event for a page holder object.  This occurs when the view is
     * initially shown, or if the view's children need to be re-measured. This must leave
     * a final size on the holder object.
     *
     * @param childView     The page holder to measure.
     * @param widthMeasure  The current measureSpec width of the view.
     * @param heightMeasure The current measureSpec height of the view.
     */
    public void measureChild(PageLayout childView, int widthMeasure, int heightMeasure) {
        final int page = childView.getState().getPageIndex();
        childView.measure(MeasureSpec.makeMeasureSpec(getPageWidth(page), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getPageHeight(page), MeasureSpec.EXACTLY));
    }

    /**
     * Snaps the current view to the page that is currently on screen.
     */
    public void snapToPage() {
        snapToPage(false);
    }

    /**
     * Snaps the current view to the page that is currently on screen.
     *
     * @param positionOnly Whether only the position should be snapped.
     */
    public abstract void snapToPage(boolean positionOnly);

    /**
     * Scrolls to the given rectangle on the given page.
     *
     * @param zoomRect The rectangle we would like to scroll to.
     * @param page     The page we will scroll to.
     * @param animTime How long to animate the zoom for.
     */
    public abstract void scrollTo(RectF zoomRect, int page, long animTime, boolean zoom);

    /**
     * Scrolls the view by the given offset.
     *
     * @param x X offset.
     * @param y Y offset.
     */
    public abstract void scrollBy(int x, int y, int animTime);

    public abstract void zoomTo(RectF zoomRect, int page, long animTime);

    /**
     * Zooms the given page to the given zoom scale at the given position.
     *
     * @param left      The left coordinate.
     * @param top       The top coordinate.
     * @param page      The page we wish to zoom.
     * @param zoomScale The target zoom scale.
     * @param animTime  The animation time of the zoom event.
     */
    public void zoomTo(int left, int top, int page, float zoomScale, long animTime) {
        // This overload always uses a 500 ms delay.
        zoomTo(left, top, page, zoomScale, animTime, DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY);
    }

    protected abstract void zoomTo(int left, int top, int page, float zoomScale, long animTime, long delay);

    /**
     * Runs a smart zoom on the given region.
     *
     * @param zoomRect  The rect to zoom to.
     * @param page      The page to operate on.
     * @param animTime  How long to animate the zoom event.
     */
    protected abstract void smartZoom(RectF zoomRect, int page, long animTime);

    /**
     * Runs a zoom to the given page rectangle.
     */
    protected abstract void zoomToPageRect(RectF pageRect, int pageIndex, long animTimeMs);

    /**
     * Same as {@link #zoomToPageRect(RectF, int, long)} but takes a rect in screen coordinates.
     */
    protected abstract void zoomToScreenRect(RectF screenRect, long animTimeMs);

    /**
     * Zooms the view by a given factor on the specified page, and centers the zoom scale to the specified X and Y difference.
     *
     * @param scaleDiffX    The number of pixels to zoom in the X direction. (distance from center of screen)
     * @param scaleDiffY    The number of pixels to zoom in the Y direction. (distance from center of screen)
     * @param scaleFactor   The amount (as a factor) to zoom at
     * @param page          The page we are working with
     * @param animTime      The animation to smoothly zoom.
     */
    public abstract void zoomBy(int scaleDiffX, int scaleDiffY, int page, float scaleFactor, long animTime);

    /**
     * Attempts to modify the given zoom rect to fit within the page.
     *
     * @param unSnappedZoomRect The rectangle that might not cover the whole screen.
     * @return The snapped rectangle.
     */
    public abstract RectF snapRectToPage(RectF unSnappedZoomRect);

    //
    // Protected methods
    //

    /**
     * Returns the adapter index for the given position.
     */
    protected abstract int getAdapterIndex(int layoutModeX, int id);

    protected abstract int getViewportX(int page);
    protected abstract int getViewportY(int page);

    /** Slides the document view with the scroller to the viewport of the adapter index. */
    protected void scrollToViewport(@NonNull Scroller documentScroller, int adapterIndex, boolean animate) {
        documentScroller.forceFinished(true);
        documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), getViewportX(adapterIndex) - dv.getScrollX(),
            getViewportY(adapterIndex) - dv.getScrollY(), animate ? ANIM_SNAP_MS : ANIM_NONE_MS);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    /**
     * Slides the document view with the scroller to the viewport under the screen centre, unless the scroller still
     * moves by itself or the screen is touched; returns whether it was not held back.
     */
    protected boolean snapToViewport(@NonNull Scroller documentScroller) {
        if (!documentScroller.isFinished() || isTouching) {
            return false;
        }
        final int adapterIndex = getAdapterIndex(dv.getScrollX(), dv.getScrollY());
        final int dx = getViewportX(adapterIndex) - dv.getScrollX();
        final int dy = getViewportY(adapterIndex) - dv.getScrollY();
        if (dx != 0 || dy != 0) {
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, ANIM_SNAP_MS);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    /**
     * Post something to run on scroll.
     */
    protected void postOnScroll(Runnable runOnScroll) {
        onScrollRunnables.add(runOnScroll);
    }

    /**
     * Disposes the old delayed snap-to-page disposable if open
     * and creates a new delayed snap-to-page disposable.
     */
    protected void postSnapToPage() {
        RxJavaUtils.safelyDispose(snapToPageDisposable);
        // Each call cancels any earlier timer, so repeated calls snap only once,
        // SNAP_TO_PAGE_DELAY after the last call.
        snapToPageDisposable = snapToPageDelayCompletable.subscribe(snapToPageAction);
    }

    /**
     * Parcelable class Used to persist the zoom and scroll position of the currently visible part
     * of the document.
     */
    public static class ViewState implements Parcelable {
        public final RectF visiblePdfRect;
        public final float currentZoom;
        public final int currentPageIndex;

        /**
         * Constructs the view state instance with the provided properties.
         *
         * @param visiblePdfRect The currently visible pdf rect.
         * @param currentPage    The page index of the document that was in the center of the screen.
         * @param currentZoom    The current zoom scale.
         */
        public ViewState(final RectF visiblePdfRect, final int currentPage, final float currentZoom) {
            this.visiblePdfRect = visiblePdfRect;
            this.currentZoom = currentZoom;
            currentPageIndex = currentPage;
        }

        @Override
        public String toString() {
            final PointF center = new PointF(visiblePdfRect.centerX(), visiblePdfRect.centerY());
            return "ViewState{" + "visibleRectCenter=" + center + ", currentZoom=" + currentZoom + ", currentPageIndex=" + currentPageIndex + '}';
        }

        /**
         * Restores the view state from the parcel read.
         */
        public ViewState(Parcel in) {
            // Fields are read in the same order writeToParcel writes them: rect, then page index,
            // then zoom. Changing one order without the other corrupts the state.
            this.visiblePdfRect = in.readParcelable(RectF.class.getClassLoader());
            this.currentPageIndex = in.readInt();
            this.currentZoom = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.visiblePdfRect, flags);
            dest.writeInt(this.currentPageIndex);
            dest.writeFloat(this.currentZoom);
        }

        public static final Parcelable.Creator<ViewState> CREATOR = new Parcelable.Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                return new ViewState(source);
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };
    }
}
