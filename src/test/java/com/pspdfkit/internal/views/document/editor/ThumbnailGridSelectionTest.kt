package com.pspdfkit.internal.views.document.editor

import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.views.outline.PanelActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThumbnailGridSelectionTest {
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val selection = ThumbnailGridPageSelectionManager()
    private val clicked = mutableListOf<Int>()
    private var selectionChanges = 0
    private val listener = object : ThumbnailGridRecyclerView.Listener {
        override fun onPageClick(pageIndex: Int) {
            clicked += pageIndex
        }

        override fun onPageSelectionStateChanged() {
            selectionChanges++
        }
    }

    /** Makes and binds the pages' holders as the grid's adapter does. */
    private val grid = ThumbnailGridRecyclerView(activity).apply {
        layoutManager = GridLayoutManager(activity, 2)
        adapter = object : RecyclerView.Adapter<ThumbnailGridItemViewHolder>() {
            override fun getItemCount() = 4
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ThumbnailGridItemViewHolder(ThumbnailGridItemView(parent.context), listener, selection)
            // Binding is left entirely to refreshViewHolder, which sets the holder's state from
            // the current selection.
            override fun onBindViewHolder(holder: ThumbnailGridItemViewHolder, position: Int) = selection.refreshViewHolder(holder)
        }
        activity.setContentView(this)
        // Lays out all four items so each position has a holder for tap and activated.
        shadowOf(Looper.getMainLooper()).idle()
    }.also { selection.setThumbnailGridListener(listener) }

    private fun tap(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Reads the activated state of every position, so all four must be laid out.
     */
    private fun activated() = (0 until 4).filter { grid.findViewHolderForAdapterPosition(it)!!.itemView.isActivated }

    @Test
    fun tappedPagesAreSelectedWhilePagesCanBeSelected() {
        // Selection is still off, so the tap is counted as a click.
        tap(2)
        assertEquals(listOf(2), clicked)

        selection.setPageSelectable(true)
        tap(1)
        tap(3)
        // Tapping 1, then 3, then 1 again leaves {3}; each tap is one change notification, and
        // none counts as a click.
        tap(1)
        assertEquals(setOf(3), selection.selectedPages)
        assertEquals(listOf(3), activated())
        assertEquals(3, selectionChanges)
        assertEquals(listOf(2), clicked)

        // Replaces the whole set and refreshes the holders, so their activated states follow at
        // once.
        selection.setSelectedPages(setOf(0, 2))
        assertEquals(setOf(0, 2), selection.selectedPages)
        assertEquals(listOf(0, 2), activated())

        // Turning selection off also empties the set and clears every activated view.
        selection.setPageSelectable(false)
        assertEquals(emptySet<Int>(), selection.selectedPages)
        assertEquals(emptyList<Int>(), activated())
    }

    @Test
    fun aMovedPageTakesItsSelectionAlongAndUnknownPagesAreNotSelected() {
        selection.setPageSelectable(true)
        // Page 7 has no thumbnail in the grid.
        selection.setSelectedPages(setOf(1, 7))
        // The selection follows page 1 to index 3; the unknown page 7 was never kept.
        selection.onPageMoved(1, 3)
        assertEquals(setOf(3), selection.selectedPages)
        // Between two selected pages (or two others) nothing changes.
        selection.onPageMoved(0, 2)
        assertEquals(setOf(3), selection.selectedPages)
    }
}
