/*
 * Tests StampPickerDialog, which every test instance shows with two predefined stamps and a
 * callback that records each picked stamp along with whether it came from the custom creator. The
 * tests tap a grid stamp, create a custom stamp whose title is trimmed and whose subtitle holds
 * only the date, check that empty or blank titles are refused, and check that back closes the
 * creator before the dialog. layout reads stampPickerLayout again on each use and fails if it is
 * null.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.startActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StampPickerDialogTest {
    private val activity = startActivity()
    private val picked = mutableListOf<Pair<StampPickerItem, Boolean>>()
    /**
     * Items are set right after show, and idling afterwards lets the dialog and its grid come up,
     * APPROVED first and DRAFT second.
     */
    private val dialog = StampPickerDialog.show(activity.supportFragmentManager) { stamp, fromCustom -> picked += stamp to fromCustom }
        .apply { setItems(listOf(stamp(PredefinedStampType.APPROVED), stamp(PredefinedStampType.DRAFT))) }
        .also { idle() }
    /**
     * A getter, so each use reads the dialog's current layout instead of a cached one.
     */
    private val layout get() = dialog.stampPickerLayout!!

    private fun stamp(type: PredefinedStampType) = StampPickerItem.fromPredefinedType(activity, type).build()

    /** Types the custom stamp's title and taps the accept button. */
    private fun create(title: String) {
        // The title is set and the looper idled before the button tap, so the creator sees the new
        // text.
        layout.findViewById<EditText>(R.id.pspdf__custom_stamp_creator_dialog_text)!!.setText(title)
        idle()
        layout.findViewById<FloatingActionButton>(R.id.pspdf__custom_stamp_creator_dialog_floating_button)!!.performClick()
        idle()
    }

    @Test
    fun picksAStampFromTheGrid() {
        val grid = layout.findViewById<RecyclerView>(R.id.pspdf__stamp_picker_grid)!!
        // Child 1 is the DRAFT stamp, the second item set.
        grid.getChildAt(1).performClick()
        assertEquals(listOf("Draft" to false), picked.map { it.first.title to it.second })
    }

    @Test
    fun createsACustomStampWithTheTypedTitleAndTheChosenDateAndTime() {
        layout.findViewById<android.view.View>(R.id.pspdf__stamp_picker_custom_stamp_button)!!.performClick()
        assertTrue(layout.isCustomStampCreatorOpen)
        // With the time switch off, the subtitle holds only the date.
        layout.setTimeSwitchState(false)
        // The title has surrounding spaces, which the picked stamp no longer has.
        create("  Checked ")
        val (stamp, fromCustom) = picked.single()
        assertEquals(listOf("Checked", true), listOf(stamp.title, fromCustom))
        // The subtitle holds the date alone; the item handed out is a copy of the creator's.
        assertFalse(stamp.subtitle!!.contains(":"))
        assertNotSame(layout.customStampAnnotation, stamp)
    }

    @Test
    fun emptyTitleIsRefused() {
        dialog.showCustomStampCreator()
        // Neither an empty title nor one of only spaces reaches the callback.
        create("")
        create("   ")
        assertEquals(emptyList<Any>(), picked)
    }

    @Test
    fun backClosesTheCreatorFirstThenTheDialog() {
        dialog.showCustomStampCreator()
        // Each press of the toolbar's navigation button is followed by idling.
        fun back() { findNavigation().performClick(); idle() }
        back()
        assertFalse(layout.isCustomStampCreatorOpen)
        assertTrue(dialog.isAdded)
        back()
        assertFalse(dialog.isAdded)
    }

    private fun findNavigation(): android.view.View {
        // The toolbar is the first child of the layout's first child; its navigation button is
        // taken to be the first ImageButton among the toolbar's children.
        val toolbar = (layout.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as Toolbar
        return (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }
    }
}
