/*
 * Tests ActionMenuDialog in a Robolectric activity. Items of type FIXED go to one recycler view
 * and the rest to the grid, each list keeping the order the items were passed in. A tap is relayed
 * to the listener, recorded by label, and closes the dialog; a second test checks that an empty
 * fixed row and a null title are hidden. Labels are read from the second child of each
 * GridListItem, so these tests depend on that row layout.
 */
package com.pspdfkit.internal.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.views.utils.recyclerview.GridListItem
import com.pspdfkit.ui.actionmenu.ActionMenuItem
import com.pspdfkit.ui.actionmenu.ActionMenuItem.MenuItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionMenuDialogTest {
    private val activity = startActivity()
    /**
     * Labels of clicked items, in click order.
     */
    private val clicked = mutableListOf<String>()
    private val listener = object : ActionMenuDialog.ActionMenuDialogListener {
        override fun onItemClicked(item: ActionMenuItem) { clicked += item.label }
        override fun onItemLongClicked(item: ActionMenuItem) = false
    }

    /**
     * Each item gets a freshly generated view id and an empty ColorDrawable as its icon.
     */
    private fun item(label: String, type: MenuItemType) = ActionMenuItem(View.generateViewId(), type, ColorDrawable(), label)

    /**
     * Idles so the fragment transaction runs and the dialog's views exist before any lookup.
     */
    private fun show(title: String?, vararg items: ActionMenuItem): ActionMenuDialog =
        ActionMenuDialog.show(activity.supportFragmentManager, title, items.toList(), listener).also { idle() }

    /**
     * !! makes the lookup fail at once if the dialog has no view with that id.
     */
    private fun ActionMenuDialog.list(id: Int) = requireDialog().findViewById<RecyclerView>(id)!!

    /**
     * Reads the TextView at child index 1 of each row; only children currently attached to the
     * recycler view are counted.
     */
    private fun RecyclerView.labels() = (0 until childCount).map { (getChildAt(it) as GridListItem).getChildAt(1).let { label -> (label as android.widget.TextView).text.toString() } }

    @Test
    fun showsFixedItemsInARowAndTheOthersInTheGridAndRelaysATap() {
        val dialog = show("Share", item("Print", MenuItemType.FIXED), item("Mail", MenuItemType.STANDARD),
            item("Save", MenuItemType.FIXED), item("Drive", MenuItemType.STANDARD))
        assertEquals(listOf("Print", "Save"), dialog.list(R.id.pspdf__fixed_menu_recycler_view).labels())
        val grid = dialog.list(R.id.pspdf__standard_menu_recycler_view)
        assertEquals(listOf("Mail", "Drive"), grid.labels())
        // Child 1 of the grid is Drive, the second standard item.
        grid.getChildAt(1).performClick()
        idle()
        assertEquals(listOf("Drive"), clicked)
        // isAdded being false shows the tap also dismissed the dialog.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun emptyRowAndMissingTitleAreHidden() {
        val dialog = show(null, item("Mail", MenuItemType.STANDARD))
        assertEquals(View.GONE, dialog.list(R.id.pspdf__fixed_menu_recycler_view).visibility)
        // The title is taken to be the first child of the grid's great-grandparent.
        val title = ((dialog.list(R.id.pspdf__standard_menu_recycler_view).parent.parent.parent) as android.view.ViewGroup).getChildAt(0)
        assertEquals(View.GONE, title.visibility)
    }
}
