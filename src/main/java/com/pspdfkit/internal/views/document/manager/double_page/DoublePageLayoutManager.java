package com.pspdfkit.internal.views.document.manager.double_page;

import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for laying out content in double-page layout where pages are laid out sided-by-sided in the middle of
 * the screen (when possible).
 */
public abstract class DoublePageLayoutManager extends LayoutManager {

    /**
     * Position of page in double-page scroll modes
     */
    public enum PagePosition {
        /** Page is positioned on the left */
        LEFT,
        /** Page is positioned on the right */
        RIGHT,
        /** Page is positioned in the center because it's the last or the first page onscreen */
        CENTER_SINGLE
    }

    /**
     * Gap in dp between the two pages of a spread; converted to pixels once in the constructor, or
     * zero when no gap is requested.
     */
    private static final int PAGE_GAP_SIZE_DP = 8;

    /** Whether pages should be scaled so that what you're seeing fits the screen */
    protected final boolean fitToScreen;

    /** Page 0 is visible as double page in this layout manager */
    protected final boolean doublePageModeOnFirstPage;

    /** Scaled sizes of pages in pixels */
    protected List<Size> pageSizes;

    /** Width in pixels of page gap that will be added between pages that creates double-page */
    protected final int pageGapWidthPx;

    protected DoublePageLayoutManager(final DocumentView parent, final int screenWidth, final int screenHeight, final float minZoomScale,
            final float maxZoomScale, final float defaultZoomScale, final int pageSpacing, final boolean fitToScreen,
            final boolean doublePageModeOnFirstPage, final boolean withPageGap, final PageIndexConverter pageIndexConverter) {
        super(parent, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacing, pageIndexConverter);
        this.fitToScreen = fitToScreen;
        this.doublePageModeOnFirstPage = doublePageModeOnFirstPage;
        // The gap must be known before initPageSizes, since a page in a spread gets half of the
        // screen width minus this gap.
        this.pageGapWidthPx = withPageGap ? ViewUtils.dpToPx(parent.getContext(), PAGE_GAP_SIZE_DP) : 0;
        // Runs from the constructor, so pageSizes is filled before any subclass constructor can
        // ask for a spread size or position.
        initPageSizes();
    }

    private void initPageSizes() {
        final int numPages = this.document.getPageCount();
        this.pageSizes = new ArrayList<>(numPages);
        for (int pageIndex = 0; pageIndex < numPages; pageIndex++) {
            int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
            final Size pageSizeInPoints = this.document.getPageSize(pageIndex);
            float pageOriginalWidth = pageSizeInPoints.width;
            float pageOriginalHeight = pageSizeInPoints.height;
            final int screenWidthForPage;
            // A page shown alone may use the full screen width; a page in a spread gets half of
            // what is left after the gap, e.g. (1080 - 24) / 2 = 528 px.
            if (getAdapterPagePosition(adapterIndex) == PagePosition.CENTER_SINGLE) {
                screenWidthForPage = this.screenWidth;
            } else {
                screenWidthForPage = (this.screenWidth - this.pageGapWidthPx) / 2;
            }
            final float pageScale;
            if (this.fitToScreen) {
                // Fit-to-screen takes the smaller of the width and height scales so the whole page
                // is visible; otherwise only the width decides and tall pages may run past the
                // screen height.
                pageScale = Math.min(screenWidthForPage / pageOriginalWidth, this.screenHeight / pageOriginalHeight);
            } else {
                pageScale = screenWidthForPage / pageOriginalWidth;
            }
            final float pageScaledWidth = pageOriginalWidth * pageScale;
            final float pageScaledHeight = pageOriginalHeight * pageScale;
            this.pageSizes.add(new Size(pageScaledWidth, pageScaledHeight));
        }
        if (fitToScreen) {
            // When a spread doesn't fill the screen width and its pages differ in height, the smaller page
            // is enlarged (keeping its aspect ratio) by the width left over next to the bigger page.
            int pageCount = this.pageSizes.size();
            for (int i = 0; i < pageCount; ++i) {
                // Only RIGHT pages start a pair check, and the left partner is always at i - 1, so
                // each spread is adjusted once.
                if (this.getPagePosition(i) == PagePosition.RIGHT) {
                    final Size pageLeft = this.pageSizes.get(i - 1);
                    final Size pageRight = this.pageSizes.get(i);
                    // A spread that already reaches or passes the screen width is left alone;
                    // enlarging a page there would push the spread past the screen.
                    final boolean fitsScreen = pageLeft.width + pageRight.width + this.pageGapWidthPx >= this.screenWidth;
                    final boolean sameSize = pageLeft.height == pageRight.height;
                    if (!fitsScreen && !sameSize) {
                        final int smallerPageIndex;
                        final int biggerPageIndex;
                        if (pageLeft.height > pageRight.height) {
                            // left is bigger
                            smallerPageIndex = i;
                            biggerPageIndex = i - 1;
                        } else {
                            // right is bigger
                            smallerPageIndex = i - 1;
                            biggerPageIndex = i;
                        }
                        // Extra width is the free space in the bigger page's half, e.g. half-width
                        // 528 minus bigger page width 400 gives 128 px added to the smaller page.
                        // The cast truncates toward zero.
                        int maxWidth = (int) ((this.screenWidth - this.pageGapWidthPx) / 2 - this.pageSizes.get(biggerPageIndex).width);
                        Size oldSmallerPageSize = this.pageSizes.get(smallerPageIndex);
                        float aspectRatio = oldSmallerPageSize.height / oldSmallerPageSize.width;
                        float newWidth = oldSmallerPageSize.width + maxWidth;
                        // Height follows from the kept aspect ratio, so a 300x450 page widened by
                        // 128 becomes 428x642.
                        float newHeight = aspectRatio * newWidth;
                        this.pageSizes.set(smallerPageIndex, new Size(newWidth, newHeight));
                    }
                }
            }
        }
    }

    /**
     * Returns the position within the spread view for the page with the given adapter index.
     */
    protected PagePosition getAdapterPagePosition(int adapterIndex) {
        int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex);
        boolean isFirstPage;
        boolean isLastPage;
        PagePosition pagePosition = PagePosition.LEFT;

        // Only right-edge binding reorders pages in the adapter; for other bindings adapter and
        // page index are treated as the same position rule.
        if (document.getPageBinding() == PageBinding.RIGHT_EDGE) {
            // With right-edge binding the parity of the page count and the first-page setting
            // decide which adapter indices fall on the left and whether the first or last page
            // stands alone.
            if (this.document.getPageCount() % 2 == 0) {
                if (!this.doublePageModeOnFirstPage) {
                    pagePosition = adapterIndex % 2 == 1 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isFirstPage = pageIndex == 0;
                    isLastPage = pageIndex == dv.getPageCount() - 1;
                } else {
                    pagePosition = adapterIndex % 2 == 0 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isFirstPage = false;
                    isLastPage = false;
                }
            } else {
                if (!this.doublePageModeOnFirstPage) {
                    pagePosition = adapterIndex % 2 == 0 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isFirstPage = pageIndex == 0;
                    isLastPage = false;
                } else {
                    pagePosition = adapterIndex % 2 == 1 ? PagePosition.LEFT : PagePosition.RIGHT;
                    isFirstPage = false;
                    isLastPage = pageIndex == dv.getPageCount() - 1;
                }
            }

            // A lone first or last page is centered instead of being placed on its usual side.
            return isFirstPage || isLastPage ? PagePosition.CENTER_SINGLE : pagePosition;
        } else {
            return getPagePosition(pageIndex);
        }
    }

    /**
     * Returns the virtual height of the given page accounting for a sibling page which may be larger.
     */
    protected int getDoublePageHeightUnscaled(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int siblingPageIndex = getSiblingPageIndex(leftPageIndex);
        // A spread is as tall as its taller page; a page without sibling uses its own height. The
        // float height is truncated to int.
        return (int) (siblingPageIndex != -1 ? Math.max(this.pageSizes.get(leftPageIndex).height, this.pageSizes.get(siblingPageIndex).height) : this.pageSizes.get(leftPageIndex)
                .height);
    }

    /**
     * Returns the virtual width of the given page if treated like a double page, without the page gap.
     */
    protected int getDoublePageWidthUnscaled(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int siblingPageIndex = getSiblingPageIndex(leftPageIndex);
        // Width of both pages added together, without the gap; callers add pageGapWidthPx
        // themselves when the page is not single.
        return (int) (siblingPageIndex != -1 ? this.pageSizes.get(leftPageIndex).width + this.pageSizes.get(siblingPageIndex).width : this.pageSizes.get(leftPageIndex).width);
    }

    /**
     * Returns the adapter index of the left page of the spread containing the given adapter index.
     */
    protected int getLeftAdapterIndex(final int adapterIndex) {
        return getAdapterPagePosition(adapterIndex) == PagePosition.RIGHT ? adapterIndex - 1 : adapterIndex;
    }

    /**
     * Returns the page index of the left page of the spread containing the given page index.
     */
    protected int getLeftPageIndex(final int pageIndex) {
        return getPagePosition(pageIndex) == PagePosition.RIGHT ? pageIndex - 1 : pageIndex;
    }

    /**
     * Returns the position of a page within a double-page spread.
     */
    protected PagePosition getPagePosition(final int pageIndex) {
        // Without double page mode on page 0, odd indices are LEFT (page 0 alone, then 1|2, 3|4);
        // with it, even indices are LEFT (0|1, 2|3).
        PagePosition pagePosition = (pageIndex % 2) == (doublePageModeOnFirstPage ? 0 : 1) ? PagePosition.LEFT : PagePosition.RIGHT;
        boolean isFirstPage = pageIndex == 0 && !doublePageModeOnFirstPage;
        // A last page that would start a new spread has no right partner, so it is centered.
        boolean isLastPage = pageIndex == dv.getPageCount() - 1 && pagePosition == PagePosition.LEFT;
        return isFirstPage || isLastPage ? PagePosition.CENTER_SINGLE : pagePosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSiblingPageIndex(final int pageIndex) {
        // -1 passes through, so chained lookups on a missing page stay -1 instead of reading index
        // -2 or 0.
        if (pageIndex != -1) {
            if (getPagePosition(pageIndex) == PagePosition.LEFT) {
                return pageIndex + 1;
            } else if (getPagePosition(pageIndex) == PagePosition.RIGHT) {
                return pageIndex - 1;
            }
        }
        return -1;
    }

    /**
     * Returns the page that's taller or the left page.
     */
    protected int getTallerPageIndex(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int siblingPageIndex = getSiblingPageIndex(leftPageIndex);
        // Ties go to the left page.
        return (siblingPageIndex != -1 && getPageHeight(leftPageIndex) < getPageHeight(siblingPageIndex)) ? siblingPageIndex : leftPageIndex;
    }

    /**
     * Return true if this layout manager is showing only one page in double page mode (means that there is no
     * page before or after that one)
     */
    protected boolean isPageSingle(final int pageIndex) {
        // True for CENTER_SINGLE pages, which have no sibling.
        return getSiblingPageIndex(pageIndex) == -1;
    }
}
