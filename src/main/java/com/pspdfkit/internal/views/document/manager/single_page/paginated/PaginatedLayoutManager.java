/*
 * Keeps one current page with its own zoom and pan offsets, while the document view scrolls
 * between screen-sized viewports. Every other page is drawn at the default zoom, centred
 * vertically. documentScroller drives dv.scrollTo, and pageScroller drives currPageX and
 * currPageY. computeScroll advances both. When the document rests exactly on a viewport with no
 * touch or pinch, it makes that viewport's page current and resets the zoom and offsets. Pinches
 * and double taps act only while viewportSettled is set, and a programmatic scroll or zoom to
 * another page first jumps there and makes it current.
 */
package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per screen-sized viewport. The document view scrolls from viewport to viewport
 * (documentScroller); only the current page zooms, and it pans inside its viewport
 * (pageScroller, moving currPageX/currPageY). At zoom 1 a page fits the screen.
 */
public abstract class PaginatedLayoutManager extends LayoutManager {
    /** Page sizes in pixels at zoom 1. */
    protected final List<Size> pageSizes;
    protected final Scroller documentScroller;
    protected final Scroller pageScroller;
    protected final Zoomer zoomer;

    /**
     * A page index, not an adapter index; getZoomScale and getPageY compare page indices against
     * it.
     */
    protected int currPageIndex;
    /** Position of the current page inside its viewport. */
    protected int currPageX;
    protected int currPageY;
    protected float currPageScale;
    /** Whether the document view rests on the current page's viewport. */
    protected boolean viewportSettled = true;
    protected boolean isZooming = false;
    /** Set while a zoom gesture runs and until the next down event; flings are ignored then. */
    protected boolean wasZooming = false;
    /** Document scroll position at the last down event. */
    protected int flingStartX;
    protected int flingStartY;

    protected PaginatedLayoutManager(DocumentView documentView, int viewWidth, int viewHeight,
                                     float defaultZoomScale, float minZoomScale, float maxZoomScale,
                                     int pageSpacingPx, boolean isDocumentSnappingEnabled,
                                     PageIndexConverter pageIndexConverter) {
        super(documentView, viewWidth, viewHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacingPx, pageIndexConverter);
        this.documentScroller = new Scroller(documentView.getContext());
        this.pageScroller = new Scroller(documentView.getContext());
        this.zoomer = new Zoomer(documentView, this);
        final int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            final Size size = document.getPageSize(i);
            // Fits both dimensions. For example, a 1080 x 1920 view and a 612 x 792 page give
            // min(1.765, 2.424) = 1.765, so the page becomes 1080 x about 1397.6.
            final float scale = Math.min(viewWidth / size.width, viewHeight / size.height);
            pageSizes.add(new Size(size.width * scale, size.height * scale));
        }
        currPageIndex = 0;
        currPageScale = defaultZoomScale;
    }

    /** Makes the page current at the default zoom, centred in its viewport. */
    protected void setNewCurrentPage(int pageIndex) {
        currPageIndex = pageIndex;
        currPageScale = defaultZoomScale;
        pageScroller.forceFinished(true);
        // For a page smaller than the screen, min == max, which centres it. For a larger page, the
        // min offset lines its right and bottom edges up with the screen's.
        currPageX = getMinPageOffsetX();
        currPageY = getMinPageOffsetY();
    }

    /** Whether the current page has stopped panning; with force, a running pan is stopped first. */
    protected boolean isPageSettled(boolean force) {
        if (force) {
            pageScroller.forceFinished(true);
        }
        return pageScroller.isFinished();
    }

    protected int getMinPageOffsetX() {
        final int width = getPageWidth(currPageIndex);
        // A wider page may move between screenWidth - width and 0. For example, a screen of 1080
        // and a width of 2160 give [-1080, 0].
        return width < screenWidth ? (screenWidth - width) / 2 : screenWidth - width;
    }

    protected int getMaxPageOffsetX() {
        final int width = getPageWidth(currPageIndex);
        return width < screenWidth ? (screenWidth - width) / 2 : 0;
    }

    protected int getMinPageOffsetY() {
        final int height = getPageHeight(currPageIndex);
        return height < screenHeight ? (screenHeight - height) / 2 : screenHeight - height;
    }

    protected int getMaxPageOffsetY() {
        final int height = getPageHeight(currPageIndex);
        return height < screenHeight ? (screenHeight - height) / 2 : 0;
    }

    private void clampPageOffsets() {
        currPageX = MathUtils.clamp(currPageX, getMinPageOffsetX(), getMaxPageOffsetX());
        currPageY = MathUtils.clamp(currPageY, getMinPageOffsetY(), getMaxPageOffsetY());
    }

    @Override
    public boolean computeScroll() {
        final boolean documentScrolling = documentScroller.computeScrollOffset();
        if (documentScrolling) {
            dv.scrollTo(MathUtils.clamp(documentScroller.getCurrX(), 0, getMaxScrollX()),
                MathUtils.clamp(documentScroller.getCurrY(), 0, getMaxScrollY()));
        }
        final boolean pageScrolling = pageScroller.computeScrollOffset();
        if (pageScrolling) {
            // Clamped on every step, so a pan never pushes the page beyond its edges.
            currPageX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currPageY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        }
        if (!documentScrolling && !isTouching && !isZooming) {
            // Once the document rests, the page of the viewport it rests on becomes current.
            final int adapterIndex = getAdapterIndex(dv.getScrollX(), dv.getScrollY());
            // True only when the scroll position sits exactly on a viewport's origin. A document
            // left between viewports keeps zoom gestures off.
            viewportSettled = dv.getScrollX() == getViewportX(adapterIndex) && dv.getScrollY() == getViewportY(adapterIndex);
            final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex);
            if (viewportSettled && pageIndex != currPageIndex) {
                setNewCurrentPage(pageIndex);
                // Reports true even though no scroller moved, because the current page and its
                // geometry have just changed.
                return true;
            }
        } else if (documentScrolling) {
            // While the document slides, double taps and pinches are refused.
            viewportSettled = false;
        }
        return documentScrolling || pageScrolling;
    }

    @Override
    public int getPageY(int page) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(page);
        if (page == currPageIndex) {
            return getViewportY(adapterIndex) + currPageY;
        }
        // Other pages are centred vertically, for example (1920 - 1397) / 2 = 261. A page taller
        // than the screen is placed at 0 instead of a negative offset.
        return getViewportY(adapterIndex) + Math.max((screenHeight - getPageHeight(page)) / 2, 0);
    }

    @Override
    public int getPageWidth(int page) {
        return (int) (pageSizes.get(page).width * getZoomScale(page));
    }

    @Override
    public int getPageHeight(int page) {
        return (int) (pageSizes.get(page).height * getZoomScale(page));
    }

    @Override
    public float getZoomScale(int page) {
        return page == currPageIndex ? currPageScale : defaultZoomScale;
    }

    @Override
    public int getSiblingPageIndex(int page) {
        return PAGE_NOT_SET;
    }

    @Override
    public Size getUnscaledPageSize(int page) {
        return pageSizes.get(page);
    }

    @Override
    public int getCurrentPageIndex() {
        // Follows the document view's scroll position, so it can differ from currPageIndex while
        // the document slides.
        return getPageIndex(dv.getScrollX(), dv.getScrollY());
    }

    @Override
    public boolean isZooming() {
        return isZooming || !zoomer.isFinished();
    }

    @Override
    public boolean onDown() {
        isTouching = true;
        wasZooming = false;
        // Stops any running slide, so the finger takes over from the current position.
        documentScroller.forceFinished(true);
        flingStartX = dv.getScrollX();
        flingStartY = dv.getScrollY();
        return true;
    }

    @Override
    public void onUp(boolean timeElapsedWasTooShort) {
        isTouching = false;
        postSnapToPage();
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        // A double tap during an animated zoom, or between viewports, is consumed without effect.
        if (!zoomer.isFinished() || !viewportSettled) {
            return true;
        }
        // Acts as a toggle. A zoomed-in page returns to the default zoom; otherwise the zoom is
        // multiplied by DOUBLE_TAP_ZOOM_FACTOR and clamped to [minZoomScale, maxZoomScale].
        if (currPageScale > defaultZoomScale) {
            zoomer.performZoom(x, y, currPageScale, defaultZoomScale, ANIM_SNAP_MS);
        } else {
            zoomer.performZoom(x, y, currPageScale, MathUtils.clamp(currPageScale * DOUBLE_TAP_ZOOM_FACTOR, minZoomScale, maxZoomScale), ANIM_SNAP_MS);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(float scale, float focusX, float focusY) {
        // Only a page resting in its viewport zooms; while pages slide past, the gesture is refused.
        if (!viewportSettled) {
            return false;
        }
        // Stops a running pan so it cannot overwrite the offsets that the pinch now sets.
        pageScroller.forceFinished(true);
        isZooming = wasZooming = true;
        return true;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        isZooming = true;
        final float newScale = MathUtils.clamp(currPageScale * scaleFactor, minZoomScale, maxZoomScale);
        if (newScale == currPageScale) {
            return true;
        }
        // The point of the page under the focus stays under it.
        final float ratio = newScale / currPageScale;
        // For example, with focus 540, currPageX 0 and ratio 1.5, the new offset is 540 - 540 *
        // 1.5 = -270, so the point 540 px into the page, now 810 px in, stays at 540.
        currPageX = (int) (focusX - (focusX - currPageX) * ratio);
        currPageY = (int) (focusY - (focusY - currPageY) * ratio);
        currPageScale = newScale;
        // Clamping can move the point away from the focus at the page's edges.
        clampPageOffsets();
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public void onScaleEnd(float ndp) {
        isZooming = false;
        clampPageOffsets();
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void setPage(int page, boolean animate) {
        // Converts the page index to its adapter index, whose viewport the document scrolls to.
        scrollToViewport(documentScroller, pageIndexConverter.getAdapterIndexFromPageIndex(page), animate);
    }

    /** Slides the document to the viewport under the screen centre, unless it still moves by itself. */
    @Override
    public void snapToPage(boolean positionOnly) {
        if (snapToViewport(documentScroller) && !positionOnly) {
            clampPageOffsets();
        }
    }

    @Override
    public void scrollTo(RectF zoomRect, int page, long animTime, boolean zoom) {
        // Jumps without animation and makes the page current, so currPageX and currPageY below
        // belong to it.
        if (page != currPageIndex) {
            setPage(page, false);
            setNewCurrentPage(page);
        }
        if (zoom) {
            zoomTo(zoomRect, page, animTime);
            return;
        }
        final RectF pageRect = new RectF(zoomRect);
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        pageScroller.forceFinished(true);
        // currPageX and currPageY are the page's position inside its viewport. For example, with a
        // screen 1080 px wide, currPageX 0 and a rect centred at 700, dx = 540 - 0 - 700 = -160.
        pageScroller.startScroll(currPageX, currPageY, (int) (screenWidth / 2f - currPageX - pageRect.centerX()),
            (int) (screenHeight / 2f - currPageY - pageRect.centerY()), (int) animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollBy(int x, int y, int animTime) {
        pageScroller.forceFinished(true);
        // The deltas are negated, so scrolling by a positive x moves the page left.
        pageScroller.startScroll(currPageX, currPageY, -x, -y, animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void zoomTo(RectF zoomRect, int page, long animTime) {
        final RectF pageRect = new RectF(zoomRect);
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        zoomToPageRect(pageRect, page, animTime);
    }

    @Override
    protected void zoomTo(int left, int top, int page, float zoomScale, long animTime, long delay) {
        final PointF focus = new PointF(left, top);
        TransformationUtils.convertPdfPointToViewPoint(focus, getPdfToPageLayoutTransformation(page, null));
        // The focus point is fixed now, but currPageX, currPageY and currPageScale are read when
        // the delayed task runs. The focus therefore follows any pan made in the meantime.
        dv.postDelayed(() -> zoomer.performZoom(currPageX + focus.x, currPageY + focus.y, currPageScale,
            MathUtils.clamp(zoomScale, minZoomScale, maxZoomScale), animTime), delay);
    }

    @Override
    protected void smartZoom(RectF zoomRect, int page, long animTime) {
        zoomToPageRect(zoomRect, page, animTime);
    }

    @Override
    protected void zoomToPageRect(RectF pageRect, int pageIndex, long animTimeMs) {
        if (pageIndex != currPageIndex) {
            setPage(pageIndex, false);
            // Applies at once any document scroll that setPage started, before the page becomes
            // current.
            computeScroll();
            setNewCurrentPage(pageIndex);
            // Set directly so that the following zoom is not treated as happening in the middle of
            // a slide.
            viewportSettled = true;
        }
        final RectF screenRect = new RectF(pageRect);
        // The current page's top-left corner in viewport coordinates is (currPageX, currPageY).
        screenRect.offset(currPageX, currPageY);
        zoomToScreenRect(screenRect, animTimeMs);
    }

    @Override
    protected void zoomToScreenRect(RectF screenRect, long animTimeMs) {
        zoomer.performZoom(new RectF(0, 0, screenWidth, screenHeight), new RectF(screenRect), currPageScale, animTimeMs);
    }

    @Override
    public void zoomBy(int scaleDiffX, int scaleDiffY, int page, float scaleFactor, long animTime) {
        // The focus is the screen centre shifted by the given differences.
        zoomer.performZoom(screenWidth / 2f + scaleDiffX, screenHeight / 2f + scaleDiffY, currPageScale,
            MathUtils.clamp(currPageScale * scaleFactor, minZoomScale, maxZoomScale), animTime);
    }

    @Override
    public RectF snapRectToPage(RectF unSnappedZoomRect) {
        final RectF rect = new RectF(unSnappedZoomRect);
        final int width = getPageWidth(currPageIndex);
        final int height = getPageHeight(currPageIndex);
        // A rect at least as wide as the page is centred on it; a narrower one is shifted back
        // inside. For example, with a page width of 1000, [-50, 300] becomes [0, 350].
        if (rect.width() >= width) {
            rect.offset(width / 2f - rect.centerX(), 0);
        } else {
            rect.offset(-Math.min(rect.left, 0) - Math.max(rect.right - width, 0), 0);
        }
        // Applies the same rule vertically. For example, with a page height of 1400, [1200, 1500]
        // moves up by 100 to [1100, 1400].
        if (rect.height() >= height) {
            rect.offset(0, height / 2f - rect.centerY());
        } else {
            rect.offset(0, -Math.min(rect.top, 0) - Math.max(rect.bottom - height, 0));
        }
        return rect;
    }
}
