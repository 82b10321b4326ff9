package com.pspdfkit.internal.ui.thumbnail

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.StaticThumbnailBarThemeConfiguration
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.Size
import kotlin.math.ceil

/**
 * Chooses which pages get thumbnails and where each one starts horizontally. updateThemeAttributes
 * must run before any size lookup, because the theme configuration is lateinit.
 */
internal class StaticThumbnailLayout(private val document: PdfDocument) {
    /** Thumbnail positions chosen in the last layout calculation. */
    private val pagePositions = ArrayList<ThumbnailPosition>()
    /**
     * Starts at 0, so a first call to updateAvailableSpace with 0 computes nothing and leaves the
     * layout empty.
     */
    private var amountOfAvailableSpace = 0

    private var thumbnailPaddingPx = 0
    private var useDoublePageMode = false
    private var isRTLMode = false
    private var firstPageSingle = false
    private lateinit var thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration

    /**
     * Keyed by page index. It is cleared whenever theme attributes change, because sizes depend on
     * the theme.
     */
    private val thumbnailSizeCache = mutableMapOf<Int, Size>()

    /** Gives an ordered list of page indices that were chosen to be displayed in the current thumbnail layout. */
    val displayedPages: List<Int>
        get() = pagePositions.map { it.pageIndex }

    /** Positions of the thumbnails computed from the last update of available space. */
    val calculatedPagePositions: List<ThumbnailPosition>
        get() = pagePositions

    /**
     * Get the cached thumbnail size for a provided page index.
     */
    fun getThumbnailSize(pageIndex: Int): Size {
        if (!thumbnailSizeCache.containsKey(pageIndex)) {
            with(thumbnailBarThemeConfiguration) {
                if (usePageAspectRatio) {
                    val documentPageSize = document.getPageSize(pageIndex)
                    // With usePageAspectRatio, height is fixed and width follows the page: a
                    // 600x800 page with a thumbnail height of 100 gives a width of 75.
                    val documentPageAspectRatio = documentPageSize.width / documentPageSize.height
                    val thumbnailWidth = thumbnailHeight * documentPageAspectRatio
                    thumbnailSizeCache[pageIndex] = Size(thumbnailWidth, thumbnailHeight.toFloat())
                } else {
                    thumbnailSizeCache[pageIndex] = Size(thumbnailWidth.toFloat(), thumbnailHeight.toFloat())
                }
            }
        }
        return thumbnailSizeCache.getValue(pageIndex)
    }

    /**
     * Indicate that specified horizontal space is available for thumbnails.
     *
     * This allows us to lay out thumbnails taking available space into consideration.
     */
    fun updateAvailableSpace(amountOfAvailableSpace: Int) {
        // Only a change in width triggers a relayout. After updateThemeAttributes, the layout is
        // not recomputed until a different width arrives.
        if (amountOfAvailableSpace == this.amountOfAvailableSpace) {
            // Nothing has changed, don't update.
            return
        } else {
            this.amountOfAvailableSpace = amountOfAvailableSpace

            if (useDoublePageMode) {
                calculatePagePositionsForDoublePage()
            } else {
                calculatePagePositionsForSinglePage()
            }
        }
    }

    /**
     * Recalculate thumbnail positions using a brute-force approach.
     *
     * We start by selecting a lower limit of thumbnails to show, and progress upwards until we run out of room.
     * It's important to remember that we must always show the same number of thumbnails, even if
     * their page contents are different.
     */
    private fun calculatePagePositionsForSinglePage() {
        // Caps the count at MAX_THUMBNAILS or the page count, whichever is smaller. Starting from
        // half of that cap avoids climbing up from one thumbnail.
        val thumbnailsCap = minOf(MAX_THUMBNAILS, document.pageCount)
        val startingAmountOfThumbnails = maxOf(1, thumbnailsCap / 2)
        var maxAmountOfThumbnails = startingAmountOfThumbnails

        val testPositions = ArrayList<ThumbnailPosition>()
        val bestPositions = ArrayList<ThumbnailPosition>()

        // Grows the count while everything fits. When even the start does not fit, it shrinks
        // until something fits or the count reaches 0, which leaves the layout empty.
        do {
            testPositions.clear()

            var pageIndicesToShow = selectPagesToShowInThumbnails(document.pageCount, maxAmountOfThumbnails)
            if (isRTLMode) {
                pageIndicesToShow = pageIndicesToShow.reversed()
            }
            // Each thumbnail starts where the previous one ended, plus padding. For example,
            // widths 50 and 60 with padding 4 give x = 0 and x = 54.
            val thumbnailsXEnd = pageIndicesToShow.fold(0) { lastThumbnailXEnd: Int, pageIndex: Int ->
                val thumbnailSize = getThumbnailSize(pageIndex)

                testPositions.add(ThumbnailPosition(pageIndex, lastThumbnailXEnd, thumbnailSize))

                lastThumbnailXEnd + thumbnailSize.width.toInt() + thumbnailPaddingPx
            }

            // Make sure we including spacing in our considerations.
            val measuredHorizontalSpace = thumbnailsXEnd - thumbnailPaddingPx

            if (measuredHorizontalSpace > amountOfAvailableSpace) {
                // We've run out of room, bail out of the loop.
                // We should have at least one run through the loop.
                if (bestPositions.isNotEmpty()) {
                    // Once a fitting layout exists, the first overflow ends the search, so the
                    // last fitting layout is kept.
                    break
                }
                maxAmountOfThumbnails--
            } else {
                // We have room to show more thumbnails, go again.
                bestPositions.clear()
                bestPositions.addAll(testPositions)
                maxAmountOfThumbnails++
            }
        } while (maxAmountOfThumbnails in 1..thumbnailsCap)

        pagePositions.clear()
        pagePositions.addAll(bestPositions)
    }

    /**
     * Recalculate thumbnail positions using a brute-force approach.
     *
     * We start by selecting a lower limit of double pages to show, and progress upwards until we run out of room.
     * It's important to remember that we must always show the same number of double pages, even if
     * their page contents are different.
     */
    private fun calculatePagePositionsForDoublePage() {
        val thumbnailsCap = minOf(MAX_THUMBNAILS, document.pageCount)
        val startingAmountOfThumbnails = maxOf(1, thumbnailsCap / 2)
        var maxAmountOfThumbnails = startingAmountOfThumbnails

        val testPositions = ArrayList<ThumbnailPosition>()
        val bestPositions = ArrayList<ThumbnailPosition>()

        do {
            testPositions.clear()

            // Works the same way as the single-page search, but picks whole spreads.
            var pageIndicesToShow = selectDoublePagesToShowInThumbnails(document.pageCount, maxAmountOfThumbnails, firstPageSingle)
            if (isRTLMode) {
                pageIndicesToShow = pageIndicesToShow.reversed()
            }
            // Padding only follows every second page, so that spreads stay together.
            var shouldAddPadding = if (isRTLMode) {
                pageIndicesToShow.firstOrNull()?.let { (it + if (firstPageSingle) 1 else 0) % 2 == 0 } ?: false
            } else {
                firstPageSingle
            }
            val thumbnailsXEnd = pageIndicesToShow.fold(0) { lastThumbnailXEnd: Int, pageIndex: Int ->
                val thumbnailSize = getThumbnailSize(pageIndex)

                testPositions.add(ThumbnailPosition(pageIndex, lastThumbnailXEnd, thumbnailSize))

                val thumbnailXEnd = lastThumbnailXEnd + thumbnailSize.width.toInt() + if (shouldAddPadding) thumbnailPaddingPx else 0
                shouldAddPadding = !shouldAddPadding
                thumbnailXEnd
            }

            // Make sure we including spacing in our considerations.
            val measuredHorizontalSpace = thumbnailsXEnd -
                if (!shouldAddPadding) thumbnailPaddingPx else 0

            if (measuredHorizontalSpace > amountOfAvailableSpace) {
                // We've run out of room, bail out of the loop.
                // We should have at least one run through the loop.
                if (bestPositions.isNotEmpty()) {
                    break
                }
                maxAmountOfThumbnails--
            } else {
                // We have room to show more thumbnails, go again.
                bestPositions.clear()
                bestPositions.addAll(testPositions)
                maxAmountOfThumbnails++
            }
        } while (maxAmountOfThumbnails in 1..thumbnailsCap)

        pagePositions.clear()
        pagePositions.addAll(bestPositions)
    }

    fun updateThemeAttributes(
        thumbnailPaddingPx: Int,
        useDoublePageMode: Boolean,
        isRTLMode: Boolean,
        firstPageSingle: Boolean,
        thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration
    ) {
        this.thumbnailPaddingPx = thumbnailPaddingPx
        this.useDoublePageMode = useDoublePageMode
        this.isRTLMode = isRTLMode
        this.firstPageSingle = firstPageSingle
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration
        thumbnailSizeCache.clear()
    }

    companion object {

        const val MAX_THUMBNAILS = 25

        /**
         * Selects pages which should be, evenly spaced, shown in the thumbnail bar, out of all pages from
         * the document.
         *
         * @param pageCount Number of all pages in the document.
         * @param maxPages The limit of thumbnails to show. Note: the method will not return more than this amount of pages.
         * @return List with integers corresponding to page indices that should be shown in the thumbnails.
         */
        @JvmStatic
        fun selectPagesToShowInThumbnails(pageCount: Int, maxPages: Int): List<Int> {
            // A zero limit or an empty document selects nothing.
            if (maxPages == 0 || pageCount == 0) {
                return emptyList()
            }

            val pageIndices = ArrayList<Int>(maxPages)

            if (pageCount <= maxPages) {
                for (pageIndex in 0 until pageCount) {
                    pageIndices.add(pageIndex)
                }
            } else if (maxPages == 1) {
                pageIndices.add(0)
            } else {
                val lastPageIndex = pageCount - 1

                // Make sure we always have first and last page.
                val maxPagesInBetween = maxPages - 1
                // Spacing chosen so that index maxPagesInBetween would land exactly on the last
                // page. For 10 pages and maxPages 4, the interval is 3, which picks 0, 3 and 6,
                // then adds 9.
                val intervalBetweenSelectedPages = lastPageIndex.toFloat() / maxPagesInBetween

                // Pick in between thumbnails.
                for (i in 0 until maxPagesInBetween) {
                    val pageIndex = ceil(i * intervalBetweenSelectedPages).toInt()
                    pageIndices.add(MathUtils.clamp(pageIndex, 0, lastPageIndex))
                }

                // Add last page, if it wasn't already added in the loop above.
                if (!pageIndices.contains(lastPageIndex)) {
                    pageIndices.add(lastPageIndex)
                }
            }

            return pageIndices
        }

        /**
         * Selects pages which should be, evenly spaced, shown in the thumbnail bar, out of all pages from
         * the document. Returns a list suitable for double page view: no single pages (unless in the beginning or the end).
         *
         * @param pageCount Number of all pages in the document.
         * @param maxPages The limit of thumbnails to show.
         * @param firstPageSingle Whether the first page is shown alone.
         * @return List with integers corresponding to page indices that should be shown in the thumbnails.
         */
        @JvmStatic
        fun selectDoublePagesToShowInThumbnails(pageCount: Int, maxPages: Int, firstPageSingle: Boolean): List<Int> {
            if (maxPages == 0 || pageCount == 0) {
                return emptyList()
            }

            val pageIndices = ArrayList<Int>(maxPages)

            // The first page is the always shown one.
            var currentPageCount = 1
            // Page 0 is always included, and page 1 joins it when the first page is not shown
            // alone.
            pageIndices.add(0)
            // Additionally, include the second page, if present and the first page is not detached.
            if (!firstPageSingle && pageCount > 1) {
                pageIndices.add(1)
                currentPageCount++
            }

            // Returns an empty list when the limit is smaller than the pages that are always
            // shown.
            if (maxPages < currentPageCount) {
                // The page limit is smaller than the pages that are always shown: no pages are to be displayed.
                return emptyList()
            }

            // If there's an even amount of pages and the first one is detached, then it makes sense to detach the last page as well.
            // Same is true for an odd amount of pages and an attached first page.
            val shouldDetachLastPage = pageCount % 2 == if (firstPageSingle) 1 else 0

            // If the last page is detached, include it in the page list (i.e. not in between-pages).
            val lastPageIndex = pageCount - if (shouldDetachLastPage) 2 else 1
            // Skipped when the leading pages already reach the end, as in a two-page document.
            if (lastPageIndex > pageIndices.last()) {
                // Returns only the leading pages when the trailing page or pair would exceed the
                // limit.
                if (maxPages < currentPageCount + if (shouldDetachLastPage) 2 else 1) {
                    // The maximum amount of thumnails is set to a number smaller than the number of thumbbails marked to be displayed
                    return pageIndices
                }
                pageIndices.add(lastPageIndex)
                currentPageCount++
                if (shouldDetachLastPage) {
                    // Add also the last page, if present, as the page is detached.
                    pageIndices.add(lastPageIndex + 1)
                    currentPageCount++
                }
            }

            // This is the amount of pages we still can fit, additionally to in-between pages.
            val maxAdditionalPages = maxPages - currentPageCount

            // Round down to an even number, so that only whole spreads are added.
            val maxAdditionalPagesRoundedUp = if (maxAdditionalPages % 2 == 1) maxAdditionalPages - 1 else maxAdditionalPages

            // If there's no room for page spreads (or if as example we have a 2 page document and request maxPages =3)
            if (maxAdditionalPagesRoundedUp == 0) {
                return pageIndices
            }

            // Multiplied by 2 to include double page spreads.
            val pagesToWorkWith = pageCount * 2

            // The spacing is based on twice the page count, spread over the total target count.
            val intervalBetweenSelectedSpreads = pagesToWorkWith.toFloat().div(maxAdditionalPagesRoundedUp + currentPageCount)

            var doublePageIteratedButNotYetAddedIndex = 0.0f
            // Tries to pick in between spreads.
            while (true) {

                // Each step moves one interval forward and rounds up to a page; the spread holding
                // that page is the candidate.
                doublePageIteratedButNotYetAddedIndex += intervalBetweenSelectedSpreads
                val roundedIteratedDoublePageIndex = ceil(doublePageIteratedButNotYetAddedIndex).toInt()

                // Break if we got to a page which is not present in the document (possibly because of three-page spread at the end)
                // -> that was the last page which we got.
                if (roundedIteratedDoublePageIndex >= pageCount) {
                    break
                }
                val pageOne = roundedIteratedDoublePageIndex - (roundedIteratedDoublePageIndex + if (firstPageSingle) 1 else 0) % 2
                val pageTwo = pageOne + 1
                // If any of those page has already been added, skip the whole iteration.
                // This might be the case, while estimating the last, detached, two page double page spread.
                if (pageIndices.contains(pageOne) || pageIndices.contains(pageTwo)) {
                    continue
                }

                pageIndices.add(pageOne)
                pageIndices.add(pageTwo)
                currentPageCount += 2

                // Pairs are added two at a time, so the count may reach the limit exactly or stop
                // before it.
                if (currentPageCount >= maxPages) {
                    break
                }
            }

            // The page spreads have been shown out of order.
            pageIndices.sort()

            return pageIndices
        }
    }
}
