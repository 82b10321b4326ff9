package com.pspdfkit.internal.views.document

import android.graphics.PointF
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.pdfFile
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The four layouts place the pages and change page on drags and flings (the view is 320 x 470 px). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayoutManagersTest {
    private fun show(configuration: PdfConfiguration.Builder) = showRendered(configuration.build(), pdfFile(5)).get().documentView

    private fun DocumentView.bounds(page: Int) = getChildWithPageIndex(page)!!.let { listOf(it.left - scrollX, it.top - scrollY, it.right - scrollX, it.bottom - scrollY) }

    /** Drags from one point to the other in steps; fast drags end in a fling. */
    private fun DocumentView.drag(from: PointF, to: PointF, steps: Int, stepMs: Long) {
        touch(*Array(steps + 1) { PointF(from.x + (to.x - from.x) * it / steps, from.y + (to.y - from.y) * it / steps) }, stepMs = stepMs)
        drawUntil { isIdle }
    }

    @Test
    fun verticalContinuousStacksThePagesAndScrollsThemAsOne() {
        val view = show(PdfConfiguration.Builder().scrollMode(PageScrollMode.CONTINUOUS))
        // Pages are as wide as the view and follow each other with 16 px between them.
        assertEquals(listOf(0, 0, 320, 414), view.bounds(0))
        assertEquals(listOf(0, 430, 320, 844), view.bounds(1))
        view.drag(PointF(160f, 400f), PointF(160f, 100f), 10, 100)
        // The page follows the finger, less the touch slop before the drag began.
        assertEquals(-300f, view.bounds(0)[1].toFloat(), 8f)
        assertEquals("the page in the middle of the view is current", 1, view.page)
        view.drag(PointF(160f, 400f), PointF(160f, 100f), 3, 10)
        assertTrue("a fling goes on past the drag", view.page >= 3)
    }

    @Test
    fun aDoubleTapZoomsInStepByStepAndAnotherZoomsBackOut() {
        val view = show(PdfConfiguration.Builder().scrollMode(PageScrollMode.CONTINUOUS))
        val zooms = mutableListOf<Float>()
        fun doubleTap() {
            view.touch(PointF(160f, 200f), PointF(160f, 200f), stepMs = 60)
            view.touch(PointF(160f, 200f), PointF(160f, 200f), stepMs = 60)
            view.drawUntil { zooms.add(view.getZoomScale(0)); view.isIdle }
            // The idle check takes the last scroll step; the next frame lays the pages out there.
            view.computeScroll()
        }
        doubleTap()
        assertEquals(2.5f, view.getZoomScale(0), 0.001f)
        assertTrue("the zoom passes through scales in between", zooms.any { it > 1.1f && it < 2.4f })
        assertEquals("the page widens with the zoom", 800f, view.bounds(0).let { it[2] - it[0] }.toFloat(), 1f)
        zooms.clear()
        doubleTap()
        assertEquals(1f, view.getZoomScale(0), 0.001f)
        assertTrue(zooms.any { it > 1.1f && it < 2.4f })
        assertEquals("the tapped page stays in view", listOf(0, 1), view.visiblePages)
        assertEquals(0f, view.bounds(0)[1].toFloat(), 8f)
    }

    @Test
    fun horizontalPaginatedShowsOnePagePerScreenAndSnaps() {
        val view = show(PdfConfiguration.Builder())
        // The page fits the view and is centred; the next page waits one view width and 16 px on.
        assertEquals(listOf(0, 28, 320, 442), view.bounds(0))
        view.drag(PointF(300f, 200f), PointF(200f, 200f), 10, 100)
        assertEquals("a slow short drag snaps back", 0, view.page)
        assertEquals(0, view.scrollX)
        view.drag(PointF(300f, 200f), PointF(100f, 200f), 4, 10)
        assertEquals(1, view.page)
        assertEquals(336, view.scrollX)
        assertEquals(listOf(1), view.visiblePages)
    }

    @Test
    fun horizontalDoublePagesShowSpreadsAfterTheSingleFirstPage() {
        val view = show(PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE))
        assertEquals(listOf(0), view.visiblePages)
        view.drag(PointF(300f, 200f), PointF(100f, 200f), 4, 10)
        assertEquals(listOf(1, 2), view.visiblePages)
        assertEquals(2, view.getSiblingPageIndex(1))
        // Two half-width pages with an 8 px gap between them.
        assertEquals(listOf(0, 134, 156, 335), view.bounds(1))
        assertEquals(listOf(164, 134, 320, 335), view.bounds(2))
    }

    @Test
    fun verticalDoublePagesPageUpAndDown() {
        val view = show(PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE).scrollDirection(PageScrollDirection.VERTICAL).firstPageAlwaysSingle(false))
        assertEquals(listOf(0, 1), view.visiblePages)
        view.drag(PointF(160f, 400f), PointF(160f, 100f), 4, 10)
        assertEquals(listOf(2, 3), view.visiblePages)
        assertEquals(486, view.scrollY)
        view.drag(PointF(160f, 100f), PointF(160f, 400f), 4, 10)
        assertEquals(listOf(0, 1), view.visiblePages)
    }

    @Test
    fun doublePagesZoomWithinTheConfiguredScales() {
        val view = show(PdfConfiguration.Builder().layoutMode(PageLayoutMode.DOUBLE).firstPageAlwaysSingle(false).maxZoomScale(4f))
        val layoutManager = view.layoutManager!!
        assertEquals(1f, layoutManager.defaultZoomScale)
        assertEquals(1f, layoutManager.minZoomScale)
        assertEquals(4f, layoutManager.maxZoomScale)
        layoutManager.zoomBy(0, 0, 0, 2f, 0)
        view.drawUntil { view.isIdle }
        assertEquals(2f, view.getZoomScale(0))
        assertEquals("both pages of the spread zoom", 2f, view.getZoomScale(1))
        layoutManager.zoomBy(0, 0, 0, 10f, 0)
        view.drawUntil { view.isIdle }
        assertEquals(4f, view.getZoomScale(0))
    }
}
