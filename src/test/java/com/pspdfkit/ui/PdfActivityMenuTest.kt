/*
 * Drives a PdfActivity's action-bar items under Robolectric and checks that the outline, thumbnail
 * grid, settings and share parts they open act on the shown document. select waits until an item
 * is enabled, taps it, then looks up the part shown over the viewer under the item's own id.
 * tapRow waits for a list row to be bound before clicking it. Each test instance builds its
 * activity lazily on a fresh sample file, so tests that start their own activity never create it.
 * Page changes are awaited by drawing the window until the fragment's page index matches.
 */
package com.pspdfkit.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.dialog.ActionMenuDialog
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView
import com.pspdfkit.internal.views.document.manager.double_page.paginated.HorizontalPaginatedDoublePageLayoutManager
import com.pspdfkit.internal.views.document.manager.single_page.continuous.VerticalContinuousLayoutManager
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The items of a PdfActivity's options menu open their parts over the viewer, which act on the document shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfActivityMenuTest {
    /**
     * A fresh sample per test instance, so a bookmark saved into it cannot reach another test.
     */
    private val file = samplePdf()
    private val activity by lazy { showPdfActivity(file) }
    /**
     * A getter rather than a stored value, so it always reads the fragment the UI fragment holds
     * at that moment.
     */
    private val fragment get() = activity.pdfUiFragment.pdfFragment!!

    /** The item's view in the activity's action bar, once the bar shows the menu. */
    private fun PdfActivity.barItem(itemId: Int) =
        (window.decorView as ViewGroup).descendants.filterIsInstance<ActionMenuItemView>().singleOrNull { it.itemData.itemId == itemId }

    /** Taps the item in the action bar once it is enabled (the document is loaded); the part it shows over the viewer, if any. */
    private fun select(itemId: Int, activity: PdfActivity = this.activity): ViewGroup? {
        // Items stay disabled while no document is loaded, and a tap on a disabled item does
        // nothing.
        activity.window.decorView.drawUntil { activity.barItem(itemId)?.isEnabled == true }
        activity.barItem(itemId)!!.performClick()
        // Parts shown over the viewer carry the menu item's id as their view id. The result is
        // null when no such view is under the UI fragment.
        return activity.pdfUiFragment.requireView().findViewById(itemId)
    }

    /**
     * Looks the part up without tapping, either to check whether it is still open or to reuse it.
     */
    private fun panel(itemId: Int) = activity.pdfUiFragment.requireView().findViewById<ViewGroup>(itemId)

    private fun drawUntil(done: () -> Boolean) = activity.window.decorView.drawUntil(done)

    /** Opens the outline panel at the list of the title. */
    private fun outlineList(title: String): ViewGroup = select(R.id.pspdf__menu_option_outline)!!.also { panel ->
        panel.descendants.filterIsInstance<Button>().single { it.text == title }.performClick()
    }

    /** Taps the row at the position of the panel's list, once it is shown. */
    private fun ViewGroup.tapRow(position: Int) {
        // The thumbnail grid is itself a RecyclerView, while outline panels nest their list
        // deeper; in that case the first nested list is used.
        val list = this as? RecyclerView ?: descendants.filterIsInstance<RecyclerView>().first()
        // Rows are bound only after a layout pass, so the click needs a holder at that adapter
        // position to exist.
        drawUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * While the password is asked for, the outline item is disabled. After unlocking, select waits
     * for it to become enabled and the panel opens.
     */
    @Test
    fun theBarItemsDisabledWhileAPasswordIsAskedOpenTheirPanelsOnceTheDocumentIsUnlocked() {
        val controller = Robolectric.buildActivity(TestPdfActivity::class.java, Intent().setData(pdfFile(1, password = "secret"))).setup()
        val locked = controller.get()
        val field = { locked.findViewById<EditText>(R.id.pspdf__password_view_field) }
        // Both conditions together pin down the locked state: the field is on screen, and the item
        // is present but disabled.
        locked.window.decorView.drawUntil { field()?.isShown == true && locked.barItem(R.id.pspdf__menu_option_outline)?.isEnabled == false }
        field()!!.setText("secret")
        locked.findViewById<View>(R.id.pspdf__password_view_unlock)!!.performClick()
        assertNotNull(select(R.id.pspdf__menu_option_outline, locked))
        // Closed with its activity, the panel's lists ask for no more work and the work they asked for is done, as
        // Compose runs no other work in this JVM until then.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anOutlineEntryGoesToItsPageAndClosesThePanel() {
        // Row 1 of the outline leads to page index 1, and the panel closes afterwards.
        outlineList("Outline").tapRow(1)
        drawUntil { fragment.pageIndex == 1 }
        assertNull(panel(R.id.pspdf__menu_option_outline))
    }

    @Test
    fun aBookmarkAddedInThePanelIsSavedWithTheDocumentAndItsRowGoesToItsPage() {
        // Add bookmarks the current page, which is 0 on a freshly opened document.
        outlineList("Bookmarks").descendants.filterIsInstance<Button>().single { it.text == "Add" }.performClick()
        // Writes the change to the file, so reopening it with openPdf sees the bookmark.
        activity.shownDocument!!.saveIfModified()
        assertEquals(listOf(0), openPdf(file).bookmarkProvider.getBookmarks().map { it.pageIndex })
        // Leaving page 0 first makes the jump back by the bookmark row observable.
        fragment.setPageIndex(1)
        panel(R.id.pspdf__menu_option_outline)!!.tapRow(0)
        drawUntil { fragment.pageIndex == 0 }
    }

    @Test
    fun anAnnotationRowGoesToItsPage() {
        val panel = outlineList("Annotations")
        val adapter = panel.descendants.filterIsInstance<RecyclerView>().first().adapter as AnnotationRecyclerAdapter
        // The adapter fills its items asynchronously, so positions are looked up only once there
        // are some.
        idleMainUntil { adapter.displayedItems.isNotEmpty() }
        // Taps the first row whose annotation lies on page index 1.
        panel.tapRow(adapter.displayedItems.indexOfFirst { it.annotation?.pageIndex == 1 })
        drawUntil { fragment.pageIndex == 1 }
    }

    @Test
    fun anEmbeddedFileRowOffersTheFileToTheAppsThatOpenIt() {
        // The embedded-files list is drawn by Compose, so its rows are found as clickables rather
        // than as views.
        val list = outlineList("Embedded files").descendants.filterIsInstance<ComposeView>().single()
        idleMainUntil { list.clickables().isNotEmpty() }
        list.clickables().single().click()
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION") val view = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps a view intent typed text/plain. The attached file, read through the
        // content resolver, has 16 bytes.
        assertEquals(listOf(Intent.ACTION_VIEW, "text/plain"), listOf(view.action, view.type))
        assertEquals(16, activity.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }.size)
    }

    @Test
    fun aThumbnailGoesToItsPageAndInSelectionModeATapSelectsIt() {
        // Grid row 1 is page index 1. The grid is then opened again for the selection part.
        select(R.id.pspdf__menu_option_thumbnail_grid)!!.tapRow(1)
        drawUntil { fragment.pageIndex == 1 }
        val grid = select(R.id.pspdf__menu_option_thumbnail_grid) as ThumbnailGridRecyclerView
        // In selection mode a tap selects page 0 instead of navigating, so the page index stays 1.
        grid.selectionManager.setPageSelectable(true)
        grid.tapRow(0)
        assertEquals(setOf(0), grid.selectionManager.selectedPages)
        assertEquals(1, fragment.pageIndex)
    }

    @Test
    fun theSettingsChosenAreAppliedToTheViewer() {
        fragment.setPageIndex(1)
        val settings = select(R.id.pspdf__menu_option_settings) as ComposeView
        // At least eight clickables must exist for index 7 to be there.
        drawUntil { settings.clickables().size > 7 }
        // The top bar, three presets, two page transitions, then the layouts: single, double and automatic.
        settings.clickables()[7].click()
        // By the order above, index 7 was the double layout. Index 0, the top bar, closes the
        // panel, and the choice is applied.
        settings.clickables()[0].click()
        assertNull(panel(R.id.pspdf__menu_option_settings))
        assertEquals(PageLayoutMode.DOUBLE, fragment.configuration.layoutMode)
        val documentView = fragment.internal.viewCoordinator.documentView!!
        drawUntil { documentView.layoutManager is HorizontalPaginatedDoublePageLayoutManager && documentView.isRendered() }
        // The page shown before the change is still current after switching to the double layout.
        assertEquals(1, fragment.pageIndex)
    }

    @Test
    fun continuousChosenOnAPageOfThePagedViewerShowsThatPage() {
        // A five-page file, so page index 3 lies away from both ends.
        val paged = showPdfActivity(File(pdfFile(5).path!!))
        val fragment = paged.pdfUiFragment.pdfFragment!!
        val documentView = fragment.internal.viewCoordinator.documentView!!
        fragment.setPageIndex(3)
        // Waits until page 3 is the only visible page before the settings are opened.
        paged.window.decorView.drawUntil { documentView.isRendered() && documentView.visiblePages == listOf(3) }
        val settings = select(R.id.pspdf__menu_option_settings, paged) as ComposeView
        paged.window.decorView.drawUntil { settings.clickables().size > 5 }
        // The top bar, three presets, then the page transitions: jump and continuous.
        settings.clickables()[5].click()
        // By the order above, index 5 was continuous. Index 0 then closes the panel.
        settings.clickables()[0].click()
        paged.window.decorView.drawUntil { documentView.layoutManager is VerticalContinuousLayoutManager && documentView.isRendered() }
        // Page 3 is still current and is the first visible page in the continuous layout.
        assertEquals(3, fragment.pageIndex)
        assertEquals(3, documentView.visiblePages.first())
    }

    @Test
    fun theShareMenuListsTheAppsThatTakeThePdfAndHandsItToTheOnePicked() {
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Registers a single activity that accepts ACTION_SEND for application/pdf, so the share
        // menu lists exactly one target.
        shadowOf(activity.packageManager).addActivityIfNotPresent(mail)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply { addDataType("application/pdf") })
        select(R.id.pspdf__menu_option_share)
        idleMainUntil { activity.supportFragmentManager.findFragmentByTag(ActionMenuDialog.FRAGMENT_TAG) != null }
        val menu = activity.supportFragmentManager.findFragmentByTag(ActionMenuDialog.FRAGMENT_TAG) as ActionMenuDialog
        val targets = menu.requireDialog().findViewById<RecyclerView>(R.id.pspdf__standard_menu_recycler_view)!!
        assertEquals(1, targets.childCount)
        // Picking the target starts the send intent addressed to that component directly, with no
        // chooser in between.
        targets.getChildAt(0).performClick()
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(mail, Intent.ACTION_SEND), listOf(send.component, send.action))
        @Suppress("DEPRECATION") val copy = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file handed over is byte-identical to the one shown.
        assertTrue(file.readBytes().contentEquals(activity.contentResolver.openInputStream(copy)!!.use { it.readBytes() }))
    }
}
