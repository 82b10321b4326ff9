/*
 * Stacks double-page spreads top to bottom for paginated vertical scrolling, and gives each spread
 * one screen-high slot along the Y axis. viewportsY is filled once in the constructor, and both
 * indices of a spread share a start. Gestures are split between documentScroller, which moves
 * between slots, and pageScroller, which pans inside a zoomed spread through the
 * currentDoublePageViewportOffset fields. onDown sets the canScrollDocumentUp and
 * canScrollDocumentDown flags that onScroll and onFling read, so it has to come first in each
 * gesture. The document never scrolls horizontally, so getMaxScrollX and getViewportX always
 * return 0.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * A {@link LayoutManager} that lays out pages in double view mode vertically with fixed spacing between viewports in paginated scrolling mode.
 */
public class VerticalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /** Vertical viewport positions per adapter index */
    private final int[] viewportsY;
    /**
     * Set by onDown. It is true when the bottom of the scaled spread sits at or above the screen's
     * bottom edge.
     */
    private boolean canScrollDocumentDown = false;
    /**
     * Set by onDown. It is true when the spread's vertical offset is 0 or more, that is, when its
     * top is at or below the screen's top.
     */
    private boolean canScrollDocumentUp = false;

    public VerticalPaginatedDoublePageLayoutManager(final DocumentView parent, final int screenWidth, final int screenHeight, final float minZoomScale,
            final float maxZoomScale, final float defaultZoomScale, final int pageSpacing, final boolean fitToScreen,
            final boolean doublePageModeOnFirstPage, final boolean withPageGap, final PageIndexConverter pageIndexConverter) {
        super(parent, screenWidth, screenHeight, minZoomScale, maxZoomScale, defaultZoomScale,
                pageSpacing, fitToScreen, doublePageModeOnFirstPage, withPageGap, pageIndexConverter);

        // By default make each full page take up screenHeight amount of space
        final int numPages = this.document.getPageCount();
        // Paired indices share a start, so each spread takes one slot. With screenHeight 2000,
        // pageSpacing 10 and four pages in doublePageModeOnFirstPage, the starts are 0, 0, 2010,
        // 2010.
        this.viewportsY = new int[numPages];

        if (numPages > 0) {
            this.viewportsY[0] = 0;
            if (numPages > 1) {
                int startIndex = 1;
                if (doublePageModeOnFirstPage) {
                    // In doublePageModeOnFirstPage, indices 0 and 1 make up the first spread
                    // together, so both start at 0.
                    this.viewportsY[1] = 0;
                    startIndex++;
                }
                for (int i = startIndex; i < numPages; i++) {
                    // Each position is one slot below the index two back. Math.max(i - 2, 0) makes
                    // index 1 follow index 0.
                    this.viewportsY[i] = this.viewportsY[Math.max(i - 2, 0)] + screenHeight + pageSpacing;
                }
            }
            // This call runs once all viewport positions have been filled.
            setNewCurrentPage(this.currentPageIndex);
        }
    }

    @Override
    public int getAdapterIndex(final int x, final int y) {
        // The screen's vertical centre is tested, so whichever slot holds the middle of the screen
        // is chosen.
        final int yWithOffset = y + this.screenHeight / 2;
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);
        final int numPages = this.viewportsY.length;
        // The first index of a pair has an empty interval because it shares its start with the
        // next index, so the second index matches and getLeftAdapterIndex maps it back to the left
        // one. Any centre past all intervals settles on the last index. With no pages, the current
        // page's adapter index is used.
        for (int i = 0; i < numPages; i++) {
            if (i == numPages - 1) {
                adapterIndex = i;
                break;
            } else if (this.viewportsY[i] <= yWithOffset && yWithOffset < this.viewportsY[i + 1]) {
                adapterIndex = i;
                break;
            }
        }
        return getLeftAdapterIndex(adapterIndex);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // Horizontal scrolling only happens while the page is zoomed.
        return this.currentDoublePageZoomScale != this.defaultZoomScale ? -this.currentDoublePageViewportOffsetX : 0;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // Horizontal scrolling only happens while the page is zoomed.
        return this.screenWidth +
                (this.currentDoublePageZoomScale != this.defaultZoomScale ? this.getMaxPageOffsetX() - this.getMinPageOffsetX() : 0);
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        // The top of the last index's slot is the largest vertical scroll.
        return this.getViewportY(document.getPageCount() - 1);
    }

    @Override
    public int getPageIndex(final int x, final int y) {
        return getLeftPageIndex(pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(x, y)));
    }

    @Override
    public int getPageY(int pageIndex) {
        // The local currentPageIndex shadows the field and holds the left index of the current
        // spread.
        int selectedPageHeight = getDoublePageHeightUnscaled(pageIndex);
        int currentPageIndex = getLeftPageIndex(this.currentPageIndex);
        // A spread that comes before the current one and is taller than the screen is shifted up
        // by its excess. For example, with screenHeight 1000 and a spread 1300 high, the result is
        // super.getPageY minus 300.
        if (pageIndex < currentPageIndex && currentPageIndex != -1 && selectedPageHeight > screenHeight) {
            return super.getPageY(pageIndex) - (selectedPageHeight - screenHeight);
        }
        return super.getPageY(pageIndex);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // A negative scroll position is reported as 0.
        return Math.max(dv.getScrollY(), 0);
    }

    @Override
    public int getVerticalScrollbarRange() {
        return this.screenHeight + this.getMaxScrollY();
    }

    @Override
    public int getViewportX(final int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(final int pageIndex) {
        return this.viewportsY[pageIndex];
    }

    @Override
    public boolean onDown() {
        super.onDown();
        this.pageScroller.forceFinished(true);

        this.canScrollDocumentUp = this.currentDoublePageViewportOffsetY >= 0;
        // For example, a spread 800 high at zoom 1.5 with offset -300 ends at 1200 - 300 = 900,
        // which is within a 1000 px screen, so the document may scroll down.
        int visibleOffsetY = (int) (this.getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) + this.currentDoublePageViewportOffsetY;
        this.canScrollDocumentDown = visibleOffsetY <= this.screenHeight;

        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        // A fling that follows a pinch-zoom does nothing.
        if (this.wasZooming) {
            return false;
        }

        // A document-level snap needs a fling of at least 2000 in a direction the spread allows,
        // or a viewport that is not yet settled, and it also needs a settled page.
        if ((this.canScrollDocumentUp && velocityY < 0 || this.canScrollDocumentDown && velocityY > 0 || !this.viewportSettled) &&
                this.isPageSettled(false) && Math.abs(velocityY) >= 2000) {
            final int numPages = document.getPageCount();
            // The variable pageIndex here holds the left adapter index returned by
            // getAdapterIndex.
            final int pageIndex = this.getAdapterIndex(this.onDownX, this.onDownY);

            int currentViewportY = this.getViewportY(pageIndex);
            int currentScroll = this.documentScroller.getCurrY() - currentViewportY;
            float adaptedVelocityY = LayoutManager.adaptFlingVelocityForPaginatedScrolling(this.getDocumentView().getResources().getDisplayMetrics().density, currentScroll, velocityY);

            // The adapted velocity's sign steps two indices, which is a whole spread. The target
            // is clamped to 0 through numPages - 1, and the scroll snaps to its slot over 400 ms.
            int newFlingTarget = MathUtils.clamp(pageIndex + (int) Math.signum(adaptedVelocityY) * 2, 0, numPages - 1);
            int snapToViewportY = this.getViewportY(newFlingTarget) - this.dv.getScrollY();
            this.documentScroller.startScroll(this.dv.getScrollX(), this.dv.getScrollY(), 0, snapToViewportY, 400);
        } else {
            this.pageScroller.forceFinished(true);
            // Here the page gap is subtracted from the scaled spread width, where onDown's height
            // check uses no gap at all.
            final int flingMaxScrollWidth = (int) (this.getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) -
                    (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx);
            final int flingMaxScrollHeight = (int) (this.getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale);
            // Otherwise the fling pans within the zoomed spread. The velocities are negated, and
            // an axis is zeroed where the scaled spread is smaller than the screen, so a spread
            // that fits stays still on that axis.
            this.pageScroller.fling(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY,
                    -(flingMaxScrollWidth < screenWidth ? 0 : velocityX), -(flingMaxScrollHeight < screenHeight ? 0 : velocityY));
        }

        // This schedules a redraw on the next animation frame so the scroller's movement is shown.
        ViewCompat.postInvalidateOnAnimation(this.dv);
        return true;
    }

    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        if ((this.canScrollDocumentUp && distanceY < 0 || this.canScrollDocumentDown && distanceY > 0 || !this.viewportSettled) &&
                this.isPageSettled(false)) {
            // A zero duration moves the document by the drag distance at once.
            this.documentScroller.startScroll(this.dv.getScrollX(), this.dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            final int flingMaxScrollWidth = (int) (this.getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) -
                    (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx);
            final int flingMaxScrollHeight = (int) (this.getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale);
            // The drag pans the zoomed spread immediately, with the same per-axis zeroing as
            // onFling.
            this.pageScroller.startScroll(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY,
                    -(flingMaxScrollWidth < screenWidth ? 0 : distanceX), -(flingMaxScrollHeight < screenHeight ? 0 : distanceY), 0);
        }

        ViewCompat.postInvalidateOnAnimation(this.dv);
        return true;
    }
}
