/*
 * Keeps two kinds of motion apart. documentScroller moves the document view between viewports, and
 * pageScroller moves the current spread's offset inside its viewport. computeScroll advances both
 * on each frame. Once the document rests untouched and unzoomed exactly on a viewport,
 * computeScroll makes that viewport's spread current through setNewCurrentPage, which resets the
 * zoom and offsets. Every geometry query branches on isInCurrentSpread: the current spread uses
 * its own zoom and offsets, and every other spread uses the default zoom, centred in its viewport.
 * Pinches are refused unless viewportSettled is set, so a zoom only ever changes one spread.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.double_page.DoublePageLayoutManager;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Shows one spread (two pages side by side, or a single page) per screen-sized viewport. The
 * document view scrolls from viewport to viewport (documentScroller); only the current spread
 * zooms, and it pans inside its viewport (pageScroller). currentPageIndex is the left page of the
 * current spread.
 */
public abstract class PaginatedDoublePageLayoutManager extends DoublePageLayoutManager {
    protected final Scroller documentScroller;
    protected final Scroller pageScroller;
    protected final Zoomer zoomer;

    /**
     * Assigned through getLeftPageIndex in setNewCurrentPage, so isInCurrentSpread matches either
     * page of the spread.
     */
    protected int currentPageIndex = 0;
    /**
     * Applies to the current spread only; every other spread is measured at defaultZoomScale.
     */
    protected float currentDoublePageZoomScale;
    /** Position of the current spread inside its viewport. */
    protected int currentDoublePageViewportOffsetX;
    protected int currentDoublePageViewportOffsetY;
    /** Whether the document view rests on the current spread's viewport. */
    protected boolean viewportSettled = true;
    /**
     * True during a pinch. It stops computeScroll from switching the current spread in the middle
     * of the gesture.
     */
    protected boolean isZooming = false;
    /** Set while a zoom gesture runs and until the next down event; flings are ignored then. */
    protected boolean wasZooming = false;
    /** Document scroll position at the last down event. */
    protected int onDownX;
    protected int onDownY;

    protected PaginatedDoublePageLayoutManager(DocumentView parent, int screenWidth, int screenHeight, float minZoomScale,
                                               float maxZoomScale, float defaultZoomScale, int pageSpacing, boolean fitToScreen,
                                               boolean doublePageModeOnFirstPage, boolean withPageGap, PageIndexConverter pageIndexConverter) {
        super(parent, screenWidth, screenHeight, minZoomScale, maxZoomScale, defaultZoomScale, pageSpacing, fitToScreen,
            doublePageModeOnFirstPage, withPageGap, pageIndexConverter);
        this.documentScroller = new Scroller(parent.getContext());
        this.pageScroller = new Scroller(parent.getContext());
        this.zoomer = new Zoomer(parent, this);
        this.currentDoublePageZoomScale = this.defaultZoomScale;
    }

    /** Makes the spread of the page current at the default zoom, centred in its viewport, or at its top-left if larger. */
    protected void setNewCurrentPage(int pageIndex) {
        currentPageIndex = getLeftPageIndex(pageIndex);
        currentDoublePageZoomScale = defaultZoomScale;
        pageScroller.forceFinished(true);
        // Must come after the index and zoom updates above, because the offset range is derived
        // from the spread's size at the new zoom. A spread narrower than the screen gets the
        // centring offset, for example (1000 - 600) / 2 = 200. A wider spread gets 0, which puts
        // its top-left corner at the viewport's corner.
        currentDoublePageViewportOffsetX = getMaxPageOffsetX();
        currentDoublePageViewportOffsetY = getMaxPageOffsetY();
    }

    /** Whether the current spread has stopped panning; with force, a running pan is stopped first. */
    protected boolean isPageSettled(boolean force) {
        if (force) {
            pageScroller.forceFinished(true);
        }
        return pageScroller.isFinished();
    }

    private boolean isInCurrentSpread(int pageIndex) {
        return getLeftPageIndex(pageIndex) == currentPageIndex;
    }

    /** The width of the spread of the page at its zoom, with the gap between its pages. */
    private int getSpreadWidth(int pageIndex) {
        // The scaled width is truncated to int before the gap is added, and a single page gets no
        // gap. For example, 800 * 1.5 + 10 = 1210.
        return (int) (getDoublePageWidthUnscaled(pageIndex) * getZoomScale(pageIndex)) + (isPageSingle(pageIndex) ? 0 : pageGapWidthPx);
    }

    private int getSpreadHeight(int pageIndex) {
        return (int) (getDoublePageHeightUnscaled(pageIndex) * getZoomScale(pageIndex));
    }

    protected int getMinPageOffsetX() {
        final int width = getSpreadWidth(currentPageIndex);
        // A spread narrower than the screen has min == max, which pins it at the centre. A wider
        // spread may move between screenWidth - width and 0, so either edge can reach the screen
        // edge. For example, a screen of 1000 and a width of 1400 give the range [-400, 0].
        return width < screenWidth ? (screenWidth - width) / 2 : screenWidth - width;
    }

    protected int getMaxPageOffsetX() {
        final int width = getSpreadWidth(currentPageIndex);
        return width < screenWidth ? (screenWidth - width) / 2 : 0;
    }

    protected int getMinPageOffsetY() {
        final int height = getSpreadHeight(currentPageIndex);
        // Follows the same rule as the horizontal range, using height.
        return height < screenHeight ? (screenHeight - height) / 2 : screenHeight - height;
    }

    protected int getMaxPageOffsetY() {
        final int height = getSpreadHeight(currentPageIndex);
        return height < screenHeight ? (screenHeight - height) / 2 : 0;
    }

    private void clampPageOffsets() {
        // Needed after every zoom change, because the valid range shrinks or grows with the
        // spread's size.
        currentDoublePageViewportOffsetX = MathUtils.clamp(currentDoublePageViewportOffsetX, getMinPageOffsetX(), getMaxPageOffsetX());
        currentDoublePageViewportOffsetY = MathUtils.clamp(currentDoublePageViewportOffsetY, getMinPageOffsetY(), getMaxPageOffsetY());
    }

    @Override
    public boolean computeScroll() {
        // Advances the scroller; the result is false once its animation has ended.
        final boolean documentScrolling = documentScroller.computeScrollOffset();
        if (documentScrolling) {
            // Clamped so that an overshooting animation never scrolls the document view outside
            // its scroll range.
            dv.scrollTo(MathUtils.clamp(documentScroller.getCurrX(), 0, getMaxScrollX()),
                MathUtils.clamp(documentScroller.getCurrY(), 0, getMaxScrollY()));
        }
        final boolean pageScrolling = pageScroller.computeScrollOffset();
        if (pageScrolling) {
            // Clamped on every step, so a pan cannot push the spread beyond its edges even if the
            // animation's target lies beyond them.
            currentDoublePageViewportOffsetX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currentDoublePageViewportOffsetY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        }
        if (!documentScrolling && !isTouching && !isZooming) {
            // Once the document rests, the spread of the viewport it rests on becomes current.
            final int adapterIndex = getAdapterIndex(dv.getScrollX(), dv.getScrollY());
            // True only when the scroll position sits exactly on the viewport's origin. A document
            // left between two viewports stays unsettled, which keeps zoom gestures off.
            viewportSettled = dv.getScrollX() == getViewportX(adapterIndex) && dv.getScrollY() == getViewportY(adapterIndex);
            final int pageIndex = getLeftPageIndex(pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex));
            if (viewportSettled && pageIndex != currentPageIndex) {
                setNewCurrentPage(pageIndex);
                // Reports true even though no scroller moved, because the current spread and
                // therefore the page geometry have just changed.
                return true;
            }
        } else if (documentScrolling) {
            // While the document slides, double taps and pinches are refused until it rests on a
            // viewport again.
            viewportSettled = false;
        }
        return documentScrolling || pageScrolling;
    }

    @Override
    public int getPageX(int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        // Spreads other than the current one are centred horizontally. Spreads wider than the
        // screen are placed at 0 instead of a negative offset.
        int x = getViewportX(adapterIndex) +
            (isInCurrentSpread(pageIndex) ? currentDoublePageViewportOffsetX : Math.max((screenWidth - getSpreadWidth(pageIndex)) / 2, 0));
        if (getAdapterPagePosition(adapterIndex) == PagePosition.RIGHT) {
            // The right page starts after its sibling and the gap.
            x += getPageWidth(getSiblingPageIndex(pageIndex)) + pageGapWidthPx;
        }
        return x;
    }

    @Override
    public int getPageY(int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final int spreadY = isInCurrentSpread(pageIndex)
            ? currentDoublePageViewportOffsetY : Math.max((screenHeight - getSpreadHeight(pageIndex)) / 2, 0);
        // Pages of a spread are centred on its height.
        return getViewportY(adapterIndex) + spreadY + (getSpreadHeight(pageIndex) - getPageHeight(pageIndex)) / 2;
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
        // Both pages of the current spread share its zoom, because isInCurrentSpread compares left
        // indices.
        return isInCurrentSpread(page) ? currentDoublePageZoomScale : defaultZoomScale;
    }

    @Override
    public Size getUnscaledPageSize(int page) {
        return pageSizes.get(page);
    }

    @Override
    public int getCurrentPageIndex() {
        // Follows the document view's scroll position, so it can differ from currentPageIndex
        // while the document slides between viewports.
        return getPageIndex(dv.getScrollX(), dv.getScrollY());
    }

    @Override
    public boolean isZooming() {
        // Stays true after the pinch ends for as long as an animated zoom from the zoomer is still
        // running.
        return isZooming || !zoomer.isFinished();
    }

    @Override
    public boolean onDown() {
        isTouching = true;
        wasZooming = false;
        // Stops any running slide, so the finger takes over from the document's current position.
        documentScroller.forceFinished(true);
        onDownX = dv.getScrollX();
        onDownY = dv.getScrollY();
        return true;
    }

    @Override
    public void onUp(boolean timeElapsedWasTooShort) {
        isTouching = false;
        // Hands off to postSnapToPage. Once the document rests on a viewport, computeScroll makes
        // that viewport's spread current.
        postSnapToPage();
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        // A double tap during an animated zoom, or while the document is between viewports, is
        // consumed without effect.
        if (!zoomer.isFinished() || !viewportSettled) {
            return true;
        }
        // Acts as a toggle. A zoomed-in spread returns to the default zoom; otherwise the zoom is
        // multiplied by DOUBLE_TAP_ZOOM_FACTOR and clamped to [minZoomScale, maxZoomScale].
        if (currentDoublePageZoomScale > defaultZoomScale) {
            zoomer.performZoom(x, y, currentDoublePageZoomScale, defaultZoomScale, ANIM_SNAP_MS);
        } else {
            zoomer.performZoom(x, y, currentDoublePageZoomScale,
                MathUtils.clamp(currentDoublePageZoomScale * DOUBLE_TAP_ZOOM_FACTOR, minZoomScale, maxZoomScale), ANIM_SNAP_MS);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(float scale, float focusX, float focusY) {
        // Only a spread resting in its viewport zooms; while spreads slide past, the gesture is refused.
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
        final float newScale = MathUtils.clamp(currentDoublePageZoomScale * scaleFactor, minZoomScale, maxZoomScale);
        // Once the zoom is held at a limit, further scaling leaves the offsets untouched.
        if (newScale == currentDoublePageZoomScale) {
            return true;
        }
        // The point of the spread under the focus stays under it.
        final float ratio = newScale / currentDoublePageZoomScale;
        // For example, with focus 500, offset 100 and ratio 2, the new offset is 500 - 400 * 2 =
        // -300. The point that was 400 px into the spread is now 800 px in, at -300 + 800 = 500,
        // still under the focus.
        currentDoublePageViewportOffsetX = (int) (focusX - (focusX - currentDoublePageViewportOffsetX) * ratio);
        currentDoublePageViewportOffsetY = (int) (focusY - (focusY - currentDoublePageViewportOffsetY) * ratio);
        currentDoublePageZoomScale = newScale;
        // Clamping can move the point away from the focus when the spread reaches an edge.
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
        // Always scrolls to the left adapter index, so either page of a spread leads to the same
        // viewport.
        scrollToViewport(documentScroller, getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(page)), animate);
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
        // Jumps to the target spread without animation and makes it current before measuring, so
        // getPageX and getPageY below use that spread's offsets.
        if (!isInCurrentSpread(page)) {
            setPage(page, false);
            setNewCurrentPage(page);
        }
        if (zoom) {
            zoomTo(zoomRect, page, animTime);
            return;
        }
        final RectF pageRect = new RectF(zoomRect);
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        // These are the page's position inside its viewport, the same coordinates as the spread
        // offsets.
        final int pageOffsetX = getPageX(page) - getViewportX(pageIndexConverter.getAdapterIndexFromPageIndex(page));
        final int pageOffsetY = getPageY(page) - getViewportY(pageIndexConverter.getAdapterIndexFromPageIndex(page));
        pageScroller.forceFinished(true);
        // Moves the offsets so that the rect's centre lands on the screen's centre. For example,
        // with a screen 1000 px wide, a page offset of 200 and a rect centred at 600, dx = 500 -
        // 200 - 600 = -300. computeScroll clamps the result.
        pageScroller.startScroll(currentDoublePageViewportOffsetX, currentDoublePageViewportOffsetY,
            (int) (screenWidth / 2f - pageOffsetX - pageRect.centerX()), (int) (screenHeight / 2f - pageOffsetY - pageRect.centerY()), (int) animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollBy(int x, int y, int animTime) {
        pageScroller.forceFinished(true);
        // The deltas are negated, so scrolling by a positive x moves the spread left.
        pageScroller.startScroll(currentDoublePageViewportOffsetX, currentDoublePageViewportOffsetY, -x, -y, animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void zoomTo(RectF zoomRect, int page, long animTime) {
        final RectF pageRect = new RectF(zoomRect);
        // Converts from PDF coordinates into page pixels at the current layout.
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        zoomToPageRect(pageRect, page, animTime);
    }

    @Override
    protected void zoomTo(int left, int top, int page, float zoomScale, long animTime, long delay) {
        final PointF focus = new PointF(left, top);
        TransformationUtils.convertPdfPointToViewPoint(focus, getPdfToPageLayoutTransformation(page, null));
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(page);
        // Expresses the focus in viewport coordinates: the page's offset inside its viewport plus
        // the point within the page.
        final float focusX = getPageX(page) - getViewportX(adapterIndex) + focus.x;
        final float focusY = getPageY(page) - getViewportY(adapterIndex) + focus.y;
        // The focus is fixed now, but the starting zoom is read from the field when the delayed
        // task runs.
        dv.postDelayed(() -> zoomer.performZoom(focusX, focusY, currentDoublePageZoomScale,
            MathUtils.clamp(zoomScale, minZoomScale, maxZoomScale), animTime), delay);
    }

    @Override
    protected void smartZoom(RectF zoomRect, int page, long animTime) {
        zoomToPageRect(zoomRect, page, animTime);
    }

    @Override
    protected void zoomToPageRect(RectF pageRect, int pageIndex, long animTimeMs) {
        if (!isInCurrentSpread(pageIndex)) {
            setPage(pageIndex, false);
            // Applies at once any document scroll that setPage started, before the target spread
            // becomes current.
            computeScroll();
            setNewCurrentPage(pageIndex);
            // Set directly so that the zoom that follows is not treated as happening in the middle
            // of a slide.
            viewportSettled = true;
        }
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final RectF screenRect = new RectF(pageRect);
        // Moves the rect from page coordinates into viewport coordinates.
        screenRect.offset(getPageX(pageIndex) - getViewportX(adapterIndex), getPageY(pageIndex) - getViewportY(adapterIndex));
        zoomToScreenRect(screenRect, animTimeMs);
    }

    @Override
    protected void zoomToScreenRect(RectF screenRect, long animTimeMs) {
        zoomer.performZoom(new RectF(0, 0, screenWidth, screenHeight), new RectF(screenRect), currentDoublePageZoomScale, animTimeMs);
    }

    @Override
    public void zoomBy(int scaleDiffX, int scaleDiffY, int page, float scaleFactor, long animTime) {
        // The focus is the screen centre shifted by the given differences.
        zoomer.performZoom(screenWidth / 2f + scaleDiffX, screenHeight / 2f + scaleDiffY, currentDoublePageZoomScale,
            MathUtils.clamp(currentDoublePageZoomScale * scaleFactor, minZoomScale, maxZoomScale), animTime);
    }

    @Override
    public RectF snapRectToPage(RectF unSnappedZoomRect) {
        final RectF rect = new RectF(unSnappedZoomRect);
        final int width = getPageWidth(currentPageIndex);
        final int height = getPageHeight(currentPageIndex);
        // A rect at least as wide as the page is centred on it; a narrower one is shifted back
        // inside. For example, with a page width of 1000, [-50, 300] moves by 50 to [0, 350], and
        // [800, 1100] moves by -100 to [700, 1000].
        if (rect.width() >= width) {
            rect.offset(width / 2f - rect.centerX(), 0);
        } else {
            rect.offset(-Math.min(rect.left, 0) - Math.max(rect.right - width, 0), 0);
        }
        // Applies the same rule vertically, using the page height.
        if (rect.height() >= height) {
            rect.offset(0, height / 2f - rect.centerY());
        } else {
            rect.offset(0, -Math.min(rect.top, 0) - Math.max(rect.bottom - height, 0));
        }
        return rect;
    }
}
