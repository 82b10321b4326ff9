/*
 * Checks small viewer rules mostly by calling them directly. These are the preview bitmap cap,
 * when a fling turns a page, the zoom-out pivot, page order under right-edge binding, double-page
 * pairing, region rendering offsets, and refusing page indexes outside the document. Two tests
 * build a real viewer with showRendered and read its document view or fragment. The region test
 * renders the sample PDF's first page, and native graphics mode lets it produce real pixels.
 */
package com.pspdfkit.internal.views

import android.graphics.RectF
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.document.PageIndexConverter
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.rendering.options.RegionRenderOptions
import com.pspdfkit.internal.views.document.manager.LayoutManager
import com.pspdfkit.internal.views.page.subview.LowResSubviewHelpers
import com.pspdfkit.internal.views.utils.Zoomer
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.pdfFile
import com.pspdfkit.ui.showRendered
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules the viewer's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerRulesTest {
    @Test
    fun aPagePreviewKeepsItsShapeWithinThePixelCap() {
        // 2000 by 1000 is 2,000,000 pixels, four times the 500,000 cap, so each side halves and
        // the 2:1 shape is kept.
        assertEquals(InternalSize(1000, 500), LowResSubviewHelpers.calculateLowResBitmapSize(InternalSize(2000, 1000), 500_000))
        // 300 by 400 is 120,000 pixels, under the cap, so the size is kept.
        assertEquals(InternalSize(300, 400), LowResSubviewHelpers.calculateLowResBitmapSize(InternalSize(300, 400), 500_000))
        // A cap of 0 gives the zero size.
        assertEquals(InternalSize.zero, LowResSubviewHelpers.calculateLowResBitmapSize(InternalSize(300, 400), 0))
    }

    @Test
    fun slowShortOrBackwardFlingsDoNotTurnThePage() {
        // A drag of 100 keeps the 3000 velocity, while 60 is too short and -100 goes backwards, so
        // both give 0.
        assertEquals(3000, LayoutManager.adaptFlingVelocityForPaginatedScrolling(2f, 100, 3000))
        assertEquals(0, LayoutManager.adaptFlingVelocityForPaginatedScrolling(2f, 60, 3000))
        assertEquals(0, LayoutManager.adaptFlingVelocityForPaginatedScrolling(2f, -100, 3000))
    }

    @Test
    fun zoomingOutPivotsWhereContentAndOutsideMeet() {
        assertEquals(12, Zoomer.calculateZoomOutPivot(10, 30, 0, 100))
        // The two pivots differ only in the last argument, which moves the result from 12 to 20.
        assertEquals(20, Zoomer.calculateZoomOutPivot(10, 30, 0, 20))
    }

    @Test
    fun pagesBoundAtTheRightEdgeAreLaidOutInReverse() {
        // With five pages bound at the right edge, page 0 maps to the last adapter slot, 4, and
        // back.
        val converter = PageIndexConverter(5, true)
        assertEquals(4, converter.getAdapterIndexFromPageIndex(0))
        assertEquals(0, converter.getPageIndexFromAdapterIndex(4))
        // -1 passes through unchanged.
        assertEquals(-1, converter.getAdapterIndexFromPageIndex(-1))
        // Without right-edge binding, page and adapter indexes are the same.
        assertEquals(2, PageIndexConverter(5, false).getAdapterIndexFromPageIndex(2))
    }

    @Test
    fun doublePagesPairFromTheSecondPageUnlessTheFirstOpensASpread() {
        // By default the first page stands alone. -1 means a page has no sibling.
        val single = showRendered(PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE).build(), pdfFile(4)).get().documentView
        // 0 | 1 2 | 3
        assertEquals(listOf(-1, 2, 1, -1), (0..3).map { single.getSiblingPageIndex(it) })
        // With firstPageAlwaysSingle off, pairing starts at page 0, and an odd last page stands
        // alone.
        val paired = showRendered(PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE).firstPageAlwaysSingle(false).build(), pdfFile(3)).get().documentView
        // 0 1 | 2
        assertEquals(listOf(1, 0, -1), (0..2).map { paired.getSiblingPageIndex(it) })
    }

    @Test
    fun aRegionRenderDrawsThePartOfThePageAtItsOffset() {
        val document = com.pspdfkit.document.PdfDocumentLoader.openDocument(org.robolectric.RuntimeEnvironment.getApplication(),
            android.net.Uri.fromFile(com.pspdfkit.example.samplePdf())) as com.pspdfkit.internal.model.InternalPdfDocument
        // At one pixel a point, the highlight covers x 65..335 and y 173..202 of the page from its top.
        fun region(x: Int, y: Int) = PageRenderer.renderPageRegion(InternalPageRenderConfig(document, 0, android.util.Size(10, 10),
            regionRenderOptions = RegionRenderOptions(android.graphics.Point(-x, -y), android.util.Size(595, 842)))).blockingGet().getPixel(5, 5)
        // (105, 185) lies inside the highlight, so the pixel is not white.
        assertNotEquals(android.graphics.Color.WHITE, region(100, 180))
        // (25, 25) lies outside any marking and stays white.
        assertEquals(android.graphics.Color.WHITE, region(20, 20))
    }

    @Test
    fun aPageIndexOutsideTheDocumentIsRefused() {
        val fragment = showRendered(uri = pdfFile(2)).get().pdfFragment
        // With two pages, both 2 and -1 are out of range.
        assertThrows(IllegalArgumentException::class.java) { fragment.setPageIndex(2) }
        assertThrows(IllegalArgumentException::class.java) { fragment.setPageIndex(-1) }
        val visible = RectF()
        assertEquals(false, fragment.getVisiblePdfRect(visible, 1))
    }
}
