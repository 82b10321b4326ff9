/*
 * Tests the thumbnail grid adapter over a real sample document in a two-column grid hosted by an
 * activity. The fields must be built in declaration order: the activity, document and selection
 * manager feed the adapter, and the grid's init block attaches that adapter and idles the main
 * looper so holders exist before any test runs. Thumbnails render in the background and are posted
 * back later, so tests call renderAll before reading bitmaps or labels. Clicks reach the listener,
 * which records page indices in clicked, until pages become selectable; after that the selection
 * manager takes them.
 */
package com.pspdfkit.internal.views.adapters

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.jni.NativeDocumentEditor
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemStyleConfiguration
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemView
import com.pspdfkit.internal.views.document.editor.ThumbnailGridPageSelectionManager
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView
import com.pspdfkit.internal.views.drawables.FadeInDrawable
import com.pspdfkit.internal.views.outline.PanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailGridAdapterTest {
    /**
     * Robolectric sets up the activity through its full lifecycle, so setContentView below
     * attaches the grid to a live window.
     */
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val document = openPdf(samplePdf())
    private val selection = ThumbnailGridPageSelectionManager()
    private val clicked = mutableListOf<Int>()
    private val listener = object : ThumbnailGridRecyclerView.Listener {
        override fun onPageClick(pageIndex: Int) { clicked += pageIndex }
        override fun onPageSelectionStateChanged() = Unit
    }
    private val adapter = ThumbnailGridAdapter(activity, document, ThumbnailGridItemStyleConfiguration(android.R.style.TextAppearance_Small, 0),
        listener, selection, PdfConfiguration.Builder().build(), 100, true, false)
    private val grid = ThumbnailGridRecyclerView(activity).apply {
        layoutManager = GridLayoutManager(activity, 2)
        adapter = this@ThumbnailGridAdapterTest.adapter
        activity.setContentView(this)
        // Idling the main looper runs the pending layout pass; without it
        // findViewHolderForAdapterPosition returns null and item() fails on its !!.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only positions the grid has laid out have holders; any other position throws a
     * NullPointerException here.
     */
    private fun item(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView as ThumbnailGridItemView

    /**
     * Relies on the item view holding its label TextView as child 1.
     */
    private fun label(position: Int) = (item(position).getChildAt(1) as TextView).text.toString()

    /** Lets the delayed renders start and finish, until every page shows its rendering. */
    private fun renderAll() {
        // A 10 s wall-clock limit; check throws IllegalStateException with "timed out" once it
        // passes.
        val end = System.currentTimeMillis() + 10_000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advancing the looper's clock by 50 ms fires delayed render posts, while the real
            // sleep gives the background renderer time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        } while ((0 until adapter.itemCount).any { item(it).thumbnailDrawable !is FadeInDrawable })
    }

    @Test
    fun rendersEachPageIntoItsThumbnailUnderItsLabelAndSelectsTappedPages() {
        renderAll()
        // The cast depends on the rendered FadeInDrawable being a BitmapDrawable.
        val thumbnail = (item(0).thumbnailDrawable as BitmapDrawable).bitmap
        // An A4 page at the item's width; the title's text is dark on the white page.
        assertEquals(listOf(99, 141), listOf(thumbnail.width, thumbnail.height))
        // Scans the top quarter of rows (0 to 34 for a height of 141) for a pixel whose red
        // channel is under 128, which counts as dark text.
        assertTrue((0 until thumbnail.height / 4).any { y -> (0 until thumbnail.width).any { x -> Color.red(thumbnail.getPixel(x, y)) < 128 } })
        // Labels come from the document's page labels, while the content description uses the
        // 1-based page number, so index 1 reads "Page 2".
        assertEquals(listOf("i", "ii"), listOf(label(0), label(1)))
        assertEquals("Page 2", item(1).contentDescription)

        adapter.setHighlightedItem(1, grid)
        assertTrue((item(1).background as ColorDrawable).color != Color.TRANSPARENT)
        // Selection is not yet enabled, so the click is reported as a page click.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf(0), clicked)
        // Once pages are selectable, a click toggles the page's selection and activates its view
        // instead of reaching onPageClick.
        selection.setPageSelectable(true)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(setOf(1), selection.selectedPages)
        assertTrue(item(1).isActivated)
    }

    @Test
    fun whileEditingItemsAreNumberedAndNotHighlightedAndRenderTheEditorsPages() {
        // The highlight is set before editing starts, so startEditing is what must clear it.
        adapter.setHighlightedItem(0, grid)
        adapter.startEditing(NativeDocumentEditor.create(document.nativeDocument), grid)
        assertEquals(Color.TRANSPARENT, (item(0).background as ColorDrawable).color)
        // Rebinding makes the items render the editor's pages, whose labels are plain 1-based
        // numbers.
        adapter.notifyDataSetChanged()
        renderAll()
        assertEquals(listOf("1", "2"), listOf(label(0), label(1)))
        // Highlighting is ignored while editing, so the background stays transparent.
        adapter.setHighlightedItem(1, grid)
        assertEquals(Color.TRANSPARENT, (item(1).background as ColorDrawable).color)

        // Stopping restores the document's labels and the highlight on position 0 that was set
        // before editing.
        adapter.stopEditing()
        renderAll()
        assertEquals(listOf("i", "ii"), listOf(label(0), label(1)))
        assertTrue((item(0).background as ColorDrawable).color != Color.TRANSPARENT)
    }
}
