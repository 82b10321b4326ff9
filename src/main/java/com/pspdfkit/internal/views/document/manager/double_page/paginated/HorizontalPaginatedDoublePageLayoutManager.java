/*
 * Lays out double-page spreads side by side for paginated horizontal scrolling, and gives each
 * spread one screen-wide slot along the X axis. The constructor fills viewportsX once, and both
 * indices of a spread get the same start. Touch handling then picks one of two scrollers:
 * documentScroller moves the whole document between slots, while pageScroller pans inside a zoomed
 * spread through the currentDoublePageViewportOffset fields. onDown must run before onScroll and
 * onFling, because it sets the two canScrollDocument flags that decide which scroller gets the
 * gesture. The document never scrolls vertically, so getMaxScrollY and getViewportY always return
 * 0.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * A {@link LayoutManager} that lays out pages in double view mode horizontally with fixed spacing between viewports in paginated scrolling mode.
 */
public class HorizontalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /** Horizontal viewport positions per adapter index */
    private final int[] viewportsX;
    /**
     * Set by onDown. It is true when the current spread's left edge is at or right of the screen's
     * left edge, so a gesture in that direction may move the document instead of panning the
     * spread.
     */
    private boolean canScrollDocumentLeft = false;
    /**
     * Set by onDown. It is true when the right edge of the scaled spread, including the page gap,
     * sits at or left of the screen's right edge.
     */
    private boolean canScrollDocumentRight = false;

    public HorizontalPaginatedDoublePageLayoutManager(final DocumentView parent, final int screenWidth, final int screenHeight, final float minZoomScale,
            final float maxZoomScale, final float defaultZoomScale, final int pageSpacing, final boolean fitToScreen,
            final boolean doublePageModeOnFirstPage, final boolean withPageGap, final PageIndexConverter pageIndexConverter) {
        super(parent, screenWidth, screenHeight, minZoomScale, maxZoomScale, defaultZoomScale,
                pageSpacing, fitToScreen, doublePageModeOnFirstPage, withPageGap, pageIndexConverter);

        // By default make each full page take up screenWidth amount of space
        final int numPages = this.document.getPageCount();
        // Paired indices get the same start, so a spread fills one slot. For example, screenWidth
        // 1000, pageSpacing 20 and five pages without doublePageModeOnFirstPage give 0, 1020,
        // 1020, 2040, 2040, because index 0 stands alone.
        this.viewportsX = new int[numPages];

        if (numPages > 0) {
            this.viewportsX[0] = 0;
            if (numPages > 1) {
                int startIndex = 1;
                if (doublePageModeOnFirstPage) {
                    // With doublePageModeOnFirstPage, indices 0 and 1 form the first spread and
                    // both start at 0, so the loop resumes at 2.
                    this.viewportsX[1] = 0;
                    startIndex++;
                }
                for (int i = startIndex; i < numPages; i++) {
                    // Each index lies one slot past the index two before it, so both members of a
                    // pair land on the same start. Math.max makes index 1 read index 0 instead of
                    // -1.
                    this.viewportsX[i] = this.viewportsX[Math.max(i - 2, 0)] + screenWidth + pageSpacing;
                }
            }
            // This call runs only after every viewport position is filled.
            setNewCurrentPage(this.currentPageIndex);
        }
    }

    @Override
    public int getAdapterIndex(final int x, final int y) {
        // The screen's horizontal centre is tested, not its left edge, so the spread under the
        // middle of the screen wins.
        final int xWithOffset = x + this.screenWidth / 2;
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);
        final int numPages = this.viewportsX.length;
        // Paired indices share a start, so the first of a pair has an empty interval and the
        // second matches. With starts 0, 1020, 1020, 2040 and x = 1020, the centre 1520 matches
        // index 2, which getLeftAdapterIndex maps back to 1. A centre outside every interval ends
        // at the last index. With zero pages the current page's adapter index is kept.
        for (int i = 0; i < numPages; i++) {
            if (i == numPages - 1) {
                adapterIndex = i;
                break;
            } else if (this.viewportsX[i] <= xWithOffset && xWithOffset < this.viewportsX[i + 1]) {
                adapterIndex = i;
                break;
            }
        }
        return getLeftAdapterIndex(adapterIndex);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // A negative scroll position is reported as 0.
        return Math.max(dv.getScrollX(), 0);
    }

    @Override
    public int getHorizontalScrollbarRange() {
        return this.screenWidth + this.getMaxScrollX();
    }

    @Override
    public int getMaxScrollX() {
        // The start of the last index's slot is the furthest the document scrolls.
        return this.getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getPageIndex(final int x, final int y) {
        return getLeftPageIndex(pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(x, y)));
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // Vertical scrolling only happens while the page is zoomed.
        return this.currentDoublePageZoomScale != this.defaultZoomScale ? -this.currentDoublePageViewportOffsetY : 0;
    }

    @Override
    public int getVerticalScrollbarRange() {
        // Vertical scrolling only happens while the page is zoomed.
        return this.screenHeight +
                (this.currentDoublePageZoomScale != this.defaultZoomScale ? this.getMaxPageOffsetY() - this.getMinPageOffsetY() : 0);
    }

    @Override
    public int getViewportX(final int pageIndex) {
        return this.viewportsX[pageIndex];
    }

    @Override
    public int getViewportY(final int pageIndex) {
        return 0;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        this.pageScroller.forceFinished(true);

        // For example, a spread 900 px wide at zoom 2 with a 16 px gap and offset -900 has its
        // right edge at 1800 + 16 - 900 = 916, which is within a 1000 px screen.
        this.canScrollDocumentLeft = this.currentDoublePageViewportOffsetX >= 0;
        int visibleOffsetX = (int) (this.getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) +
                (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx) + this.currentDoublePageViewportOffsetX;
        this.canScrollDocumentRight = visibleOffsetX <= this.screenWidth;

        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        // A fling that ends a pinch-zoom is ignored.
        if (this.wasZooming) {
            return false;
        }

        // The document moves to another slot only for a fast fling of at least 2000 in an allowed
        // direction, or while the viewport is still unsettled, and only when the page is settled.
        if ((this.canScrollDocumentLeft && velocityX < 0 || this.canScrollDocumentRight && velocityX > 0 || !this.viewportSettled) &&
                this.isPageSettled(false) && Math.abs(velocityX) >= 2000) {
            final int numPages = document.getPageCount();
            final int adapterIndex = this.getAdapterIndex(this.onDownX, this.onDownY);

            int currentViewportX = this.getViewportX(adapterIndex);
            int currentScroll = this.documentScroller.getCurrX() - currentViewportX;
            float adaptedVelocityX = LayoutManager.adaptFlingVelocityForPaginatedScrolling(this.getDocumentView().getResources().getDisplayMetrics().density, currentScroll, velocityX);

            // The sign of the adapted velocity moves two indices, which is one spread. For
            // example, from 0 the target is 2, which shares its start with 1. The result is
            // clamped to the valid indices, and the scroll snaps to that slot over 400 ms.
            int newFlingTarget = MathUtils.clamp(adapterIndex + (int) Math.signum(adaptedVelocityX) * 2, 0, numPages - 1);
            int snapToViewportX = this.getViewportX(newFlingTarget) - this.dv.getScrollX();
            this.documentScroller.startScroll(this.dv.getScrollX(), this.dv.getScrollY(), snapToViewportX, 0, 400);
        } else {
            this.pageScroller.forceFinished(true);
            // Otherwise the fling pans inside the zoomed spread. The velocities are negated, and
            // an axis is zeroed where the scaled spread is smaller than the screen, so a spread
            // that fits does not move on that axis.
            final int flingMaxScrollWidth = (int) (this.getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) +
                    (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx);
            final int flingMaxScrollHeight = (int) (this.getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale);
            this.pageScroller.fling(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY,
                    -(flingMaxScrollWidth < screenWidth ? 0 : velocityX), -(flingMaxScrollHeight < screenHeight ? 0 : velocityY));
        }

        // This schedules a redraw on the next animation frame so the scroller's progress gets
        // drawn.
        ViewCompat.postInvalidateOnAnimation(this.dv);
        return true;
    }

    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        if ((this.canScrollDocumentLeft && distanceX < 0 || this.canScrollDocumentRight && distanceX > 0 || !this.viewportSettled) &&
                this.isPageSettled(false)) {
            // A zero duration applies the drag distance at once. The else branch uses the same
            // zeroing rule as onFling.
            this.documentScroller.startScroll(this.dv.getScrollX(), this.dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            final int flingMaxScrollWidth = (int) (this.getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) +
                    (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx);
            final int flingMaxScrollHeight = (int) (this.getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale);
            this.pageScroller.startScroll(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY,
                    -(flingMaxScrollWidth < screenWidth ? 0 : distanceX), -(flingMaxScrollHeight < screenHeight ? 0 : distanceY), 0);
        }

        ViewCompat.postInvalidateOnAnimation(this.dv);
        return true;
    }
}
