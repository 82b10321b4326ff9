/*
 * Tests which pages the static thumbnail bar places, and at what x offsets. The helper builds a
 * layout for a test document with the given page count, applies the theme with the double-page and
 * right-to-left flags, then sets the available width. It returns each placed page index with its
 * x. The second test checks that, in double-page mode, the pages chosen between the first and the
 * last start on whole spreads.
 */
package com.pspdfkit.internal.ui.thumbnail

import com.pspdfkit.internal.configuration.theming.StaticThumbnailBarThemeConfiguration
import com.pspdfkit.internal.testDocument
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StaticThumbnailLayoutTest {
    private val theme = StaticThumbnailBarThemeConfiguration(RuntimeEnvironment.getApplication())

    /**
     * Theme attributes are set before the space is given, and the positions are read afterwards as
     * (page index, x) pairs.
     */
    private fun layout(pageCount: Int, doublePages: Boolean, rtl: Boolean, space: Int) = StaticThumbnailLayout(testDocument(pageCount)).apply {
        updateThemeAttributes(4, doublePages, rtl, true, theme)
        updateAvailableSpace(space)
    }.calculatedPagePositions.map { it.pageIndex to it.thumbnailPositionX }

    @Test
    fun asManyThumbnailsAsFitArePlacedSideBySideWithTheFirstAndLastPage() {
        // Letter pages at 44 px high are 34 px wide; with 4 px between them five fit into 200 px.
        assertEquals(listOf(0 to 0, 3 to 38, 5 to 76, 7 to 114, 9 to 152), layout(10, false, false, 200))
        // Right to left places the last page at x 0 and mirrors the order.
        assertEquals(listOf(9 to 0, 7 to 38, 5 to 76, 3 to 114, 0 to 152), layout(10, false, true, 200))
        // Spreads stay together: padding only between them.
        assertEquals(listOf(0 to 0, 3 to 38, 4 to 72, 7 to 110, 8 to 144, 9 to 182), layout(10, true, false, 220))
        // 30 px is less than one 34 px thumbnail, so nothing is placed.
        assertEquals(emptyList<Pair<Int, Int>>(), layout(10, false, false, 30))
    }

    @Test
    fun pagesBetweenAreChosenAsWholeSpreads() {
        for (firstPageSingle in listOf(false, true)) {
            // With the first page single, page 0 stands alone and later spreads start on odd
            // pages. Otherwise they start on even pages.
            val pages = StaticThumbnailLayout.selectDoublePagesToShowInThumbnails(20, 8, firstPageSingle)
            val firstOfSpreads = pages.drop(if (firstPageSingle) 1 else 0).chunked(2).map { it.first() }
            // The full page list is the failure message, so a wrong pick shows which pages were
            // chosen.
            assertEquals("$pages", List(firstOfSpreads.size) { if (firstPageSingle) 1 else 0 }, firstOfSpreads.map { it % 2 })
        }
    }
}
