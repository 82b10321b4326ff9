/*
 * Drives BookmarkListAdapter inside a RecyclerView, wired as the outline panel wires it, and
 * checks the document's bookmarks afterwards. It covers listing order and labels, thumbnails, drag
 * and swipe only while editing, what survives a save, and rows for pages that can't be rendered.
 * Fields are built in declaration order for each test, so the activity, document and provider
 * exist before the adapter's listener uses them. Each test adds bookmarks to the provider and then
 * calls show(). holder() idles the main looper before it looks up a row, so binding has finished.
 */
package com.pspdfkit.internal.views.adapters

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.views.adapters.bookmarks.DocumentBookmarkMetadataResolver
import com.pspdfkit.internal.views.outline.PanelActivity
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemTouchHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarkListAdapterTest {
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val file = samplePdf()
    private val document = openPdf(file)
    private val provider = document.bookmarkProvider
    /**
     * When true, the listener reports each removal as refused and never calls removeBookmark,
     * because && stops first.
     */
    private var refuseRemoval = false

    /** Joined as the outline's bookmark page joins them: removals and new positions go to the document's bookmarks. */
    private val adapter = BookmarkListAdapter(activity, object : BookmarkListAdapter.BookmarkListAdapterListener {
        override fun onItemClicked(binding: Bookmark, adapterPosition: Int) = Unit
        override fun onItemRemoved(binding: Bookmark, adapterPosition: Int) = !refuseRemoval && provider.removeBookmark(binding)
        override fun onItemPositionSet(binding: Bookmark, adapterPosition: Int) {
            // Writes the row's new position into sortKey, so sorting the bookmarks follows the
            // list's order.
            binding.sortKey = adapterPosition
        }
    }).apply { setItemColorsAndIcons(Color.BLACK, Color.BLUE, Color.WHITE, Color.GRAY, R.drawable.pspdf__ic_drag_handle) }
    /**
     * The same callback is attached to the RecyclerView below and is also called directly by the
     * tests.
     */
    private val touchHelper = BookmarksItemTouchHelper(adapter)
    private val recycler = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@BookmarkListAdapterTest.adapter
        ItemTouchHelper(touchHelper).attachToRecyclerView(this)
        activity.setContentView(this)
    }

    private fun show() {
        // Hands the adapter the provider's current list, with a metadata resolver over the
        // document, then idles so the rows bind.
        adapter.setBookmarks(provider.getBookmarks(), DocumentBookmarkMetadataResolver(document))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun holder(position: Int): BookmarkListAdapter.BookmarkViewHolder {
        shadowOf(Looper.getMainLooper()).idle()
        return recycler.findViewHolderForAdapterPosition(position) as BookmarkListAdapter.BookmarkViewHolder
    }

    /**
     * Each row reads as the name, a space, then the page label.
     */
    private fun rows() = (0 until adapter.itemCount).map { holder(it).text.text.toString() + " " + holder(it).pageNumber.text }

    @Test
    fun bookmarksAreListedInOrderAndAddedRenamedMovedAndDeletedInTheDocument() {
        provider.addBookmark(Bookmark("Second", 1))
        provider.addBookmark(Bookmark(null, 0))
        // Added out of page order and with a line break in a name, to show sorting by page and a
        // single-line name.
        provider.addBookmark(Bookmark("First\nline", 0))
        show()
        // By page, with the page labels; a bookmark without a name is called so.
        assertEquals(listOf("Bookmark i", "First line i", "Second ii"), rows())
        // The thumbnail and description arrive later than the row, so wait until the first row has
        // both.
        idleMainUntil { (holder(0).pageImage.drawable as BitmapDrawable).bitmap != null && holder(0).description.text.isNotEmpty() }
        // The page's thumbnail fits the row's 48 x 64 dp: an A4 page gives 45 x 64.
        assertEquals(45 to 64, (holder(0).pageImage.drawable as BitmapDrawable).bitmap.let { it.width to it.height })

        // The bookmark object is renamed in place, and the later save must keep the new name.
        provider.getBookmarks().single { it.name == null }.name = "Renamed"
        // Moved and deleted only while editing.
        assertEquals(0, touchHelper.getMovementFlags(recycler, holder(0)))
        adapter.setEditing(true)
        // Moving row 0 to position 2 puts "Renamed" last. The swipe then removes whatever is at
        // row 0 by that time, "First line".
        touchHelper.onMove(recycler, holder(0), holder(2))
        touchHelper.onSwiped(holder(0), ItemTouchHelper.LEFT)
        adapter.setEditing(false)
        assertEquals(listOf("Second", "Renamed"), provider.getBookmarks().sorted().map { it.name })

        document.saveIfModified()
        // Reopening the file shows that the rename, the removal and the pages were all saved.
        assertEquals(listOf("Second" to 1, "Renamed" to 0), openPdf(file).bookmarkProvider.getBookmarks().sorted().map { it.name to it.pageIndex })
    }

    @Test
    fun movesAreKeptBeforeADeletionAndARefusedDeletionKeepsTheRow() {
        listOf(Bookmark("A", 0), Bookmark("B", 0), Bookmark("C", 1)).forEach { provider.addBookmark(it) }
        show()
        adapter.setEditing(true)
        // Dragging C to the top gives C, A, B, so the swipe on row 1 asks to remove A.
        touchHelper.onMove(recycler, holder(2), holder(0))
        refuseRemoval = true
        touchHelper.onSwiped(holder(1), ItemTouchHelper.LEFT)
        // The refused swipe keeps all three rows.
        assertEquals(3, adapter.itemCount)
        // The positions after the move were given to the bookmarks before the deletion was asked for.
        assertEquals(listOf("C" to 0, "A" to 1, "B" to 2), provider.getBookmarks().sorted().map { it.name to it.sortKey })
        // A new bookmark without a place follows those with one.
        provider.addBookmark(Bookmark("D", 0))
        assertEquals(listOf("C", "A", "B", "D"), provider.getBookmarks().sorted().map { it.name })
    }

    @Test
    fun aPageThatCantBeRenderedLeavesNoRoomForItsThumbnail() {
        provider.addBookmark(Bookmark("Gone", 5))
        show()
        idleMainUntil { holder(0).pageImage.visibility == View.GONE }
        // The image container drops to a height of 1, so the row keeps no room for a thumbnail.
        assertEquals(1, holder(0).pageImageContainer.layoutParams.height)
        // An index past the document's pages is shown as Page 6, counted from one.
        assertEquals("Gone Page 6", rows().single())
    }
}
