/*
 * Lays out the document as a horizontal row of screen-wide viewports, one per adapter index, and
 * places each page inside its viewport. Two scrollers share the gestures: documentScroller moves
 * the view from viewport to viewport, while pageScroller pans the current page inside its own
 * viewport using currPageX and currPageY. onDown records whether the current page already touches
 * its left or right screen edge, and onScroll and onFling use those flags together with the
 * settled state to decide which scroller to drive. Page indices pass through pageIndexConverter
 * before they index viewportsX.
 */
package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Manager to handle horizontal pagination.
 */
public final class HorizontalPaginatedLayoutManager extends PaginatedLayoutManager {

    private final int[] viewportsX;
    /**
     * Set in onDown: true when the page's left edge is at or right of the viewport's left edge, so
     * a rightward drag (negative distanceX) moves the document instead of the page.
     */
    private boolean canScrollDocumentLeft = false;
    private boolean canScrollDocumentRight = false;

    public HorizontalPaginatedLayoutManager(final DocumentView documentView, final int screenWidth,
                                            final int screenHeight,
                                            final float defaultZoomScale, final float minZoomScale,
                                            final float maxZoomScale, final int pageSpacing,
                                            final boolean isDocumentSnappingEnabled,
                                            final PageIndexConverter pageIndexConverter) {
        super(documentView, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale,
                pageSpacing, isDocumentSnappingEnabled, pageIndexConverter);
        // Precalculate X positions of 'pages' (viewports).
        int documentPageCount = document.getPageCount();
        // Viewport i starts at i * (screenWidth + pageSpacing); for example, screenWidth 1080 and
        // spacing 16 give 0, 1096, 2192.
        viewportsX = new int[documentPageCount];
        viewportsX[0] = 0;
        for (int viewport = 1; viewport < documentPageCount; viewport++) {
            viewportsX[viewport] = viewportsX[viewport - 1] + screenWidth + pageSpacing;
        }

        // Setup current page.
        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getPageX(final int page) {
        int pageIndex = pageIndexConverter.getAdapterIndexFromPageIndex(page);
        int currentPageIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        // Uses the default zoom, not currPageScale, because only the current page takes its offset
        // from currPageX.
        int pageWidth = (int) (pageSizes.get(page).width * defaultZoomScale);
        int getPageX;
        // Pages before the current one.
        if (pageIndex < currentPageIndex && currPageIndex != -1) {
            // Narrower pages are centred; wider ones are right-aligned so they end at the edge
            // facing the current page, e.g. screenWidth 1000 and pageWidth 1400 give -400.
            getPageX = (screenWidth > pageWidth) ? (screenWidth - pageWidth) / 2 : screenWidth - pageWidth;
        } else if (page == currPageIndex) {
            // Current page horizontal calculation.
            getPageX = currPageX;
        } else {
            // Center the page.
            getPageX = (screenWidth - pageWidth) / 2;
            // Wider pages after the current one start at their viewport's left edge, next to the
            // current page.
            getPageX = Math.max(getPageX, 0);
        }
        return getViewportX(pageIndex) +
                getPageX;
    }

    @Override
    public int getViewportX(final int index) {
        return viewportsX[index];
    }

    @Override
    public int getViewportY(final int index) {
        return 0;
    }

    @Override
    public int getMaxScrollX() {
        // Stops at the start of the last viewport, so the last page fills the screen at the end of
        // the scroll.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        return Math.max(dv.getScrollX(), 0);
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // Equals the full content width: every viewport offset plus one screen.
        return screenWidth + getMaxScrollX();
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // Reports vertical panning only while the current page is zoomed away from the default
        // scale; currPageY is negated because the page moves up as the view scrolls down.
        return (currPageScale != defaultZoomScale) ? -currPageY : 0;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return screenHeight + ((currPageScale != defaultZoomScale) ? getMaxPageOffsetY() - getMinPageOffsetY() : 0);
    }

    @Override
    public int getAdapterIndex(final int focusX, final int focusY) {
        // Tests the screen's horizontal centre; viewport i owns [viewportsX[i], viewportsX[i +
        // 1]), and the last viewport takes any centre the loop reaches it with.
        int centerX = focusX + screenWidth / 2;
        int focusedPage = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);
        for (int i = 0, count = viewportsX.length; i < count; i++) {
            if (i == viewportsX.length - 1) {
                focusedPage = i;
                break;
            }
            if (viewportsX[i] <= centerX && centerX < viewportsX[i + 1]) {
                focusedPage = i;
                break;
            }
        }
        return focusedPage;
    }

    @Override
    public int getPageIndex(final int focusX, final int focusY) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(focusX, focusY));
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        if (wasZooming) {
            return false;
        }

        // Check if we need to trigger page change or keep fling inside page.
        if (((canScrollDocumentLeft && velocityX < 0) || (canScrollDocumentRight && velocityX > 0) || !viewportSettled)
                && isPageSettled(false) && Math.abs(velocityX) >= 2000) {
            // The target is the viewport focused at fling start, moved by one in the sign of the
            // adapted velocity and clamped to [0, pageCount - 1]; diffX is how far the scroll has
            // moved from that viewport's origin.
            int pageCount = document.getPageCount();
            int focusedPage = getAdapterIndex(flingStartX, flingStartY);
            int focusedPageX = getViewportX(focusedPage);
            int diffX = documentScroller.getCurrX() - focusedPageX;
            int newPage = MathUtils.clamp(focusedPage + (int) Math.signum(LayoutManager.adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density, diffX, velocityX)), 0, pageCount - 1);
            // Delta that lands the view exactly on the target viewport's origin, animated over 400
            // ms.
            int newScrollX = getViewportX(newPage) - dv.getScrollX();
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), newScrollX, 0, 400);
        } else {
            pageScroller.forceFinished(true);
            int currentHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            int currentWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            // An axis on which the scaled page is smaller than the screen gets zero velocity, so
            // the page does not drift along it.
            int velocityInTermsOfY = (currentHeight < screenHeight) ? 0 : velocityY;
            int velocityInTermsOfX = (currentWidth < screenWidth) ? 0 : velocityX;
            pageScroller.fling(currPageX, currPageY,  -velocityInTermsOfX, -velocityInTermsOfY);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Scrolls the document view when the current page can't move further in
     * the scroll direction or the viewport isn't settled, otherwise
     * scrolls the current page of the document.
     */
    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        if (((canScrollDocumentLeft && distanceX < 0) || (canScrollDocumentRight && distanceX > 0) || !viewportSettled)
                && isPageSettled(false)) {
            // Document distances are passed as given, while page distances are negated because
            // currPageX and currPageY are page offsets that move opposite to the scroll position.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            int currentHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            int currentWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            int pageDistanceY = (currentHeight < screenHeight) ? 0 : distanceY;
            int pageDistanceX = (currentWidth < screenWidth) ? 0 : distanceX;
            pageScroller.startScroll(currPageX, currPageY, -pageDistanceX, -pageDistanceY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);
        // Evaluated once per gesture, so later onScroll and onFling calls use the page position
        // from the moment of touch-down.
        canScrollDocumentLeft = currPageX >= 0;
        canScrollDocumentRight = currPageX + (int) (pageSizes.get(currPageIndex).width * currPageScale) <= screenWidth;
        return true;
    }
}
