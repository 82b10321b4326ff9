/*
 * Compose tests of the settings screen. show keeps SettingsState in a mutableStateOf and writes
 * every change the screen hands to its update callback back into that state, with saving enabled,
 * so the screen recomposes as it would in a dialog. The close and save callbacks log to events.
 * The tests click semantics nodes by their index in the clickables list, so the comments give the
 * order of that list for each set of visible items. After each click the tests fetch the list
 * again, because recomposition replaces the nodes.
 */
package com.pspdfkit.ui.settings

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType.PAGE_LAYOUT
import com.pspdfkit.configuration.settings.SettingsMenuItemType.PAGE_TRANSITION
import com.pspdfkit.configuration.settings.SettingsMenuItemType.PRESETS
import com.pspdfkit.configuration.settings.SettingsMenuItemType.SCROLL_DIRECTION
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.compose
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.ui.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsViewTest {
    private val activity = startActivity()
    /**
     * Holds "closed" and "saved <direction>" in the order the screen calls its callbacks.
     */
    private val events = mutableListOf<String>()

    /** Shows the settings screen; each change handed to updateOptions becomes the new state, with saving enabled. */
    private fun show(options: SettingsOptions) = mutableStateOf(SettingsState(options)).let { state ->
        state to activity.compose {
            SettingsView(state.value, ModalDialogStyle(activity), { events += "closed" }, { events += "saved ${it.scrollDirection}" }) {
                // copy leaves the earlier SettingsOptions untouched, which the first test checks
                // by comparing the options it started with against the state.
                state.value = state.value.copy(options = it, saveEnabled = true)
            }
        }
    }

    @Test
    fun showsTheVisibleEntriesHandsChangesOnAndSavesOrCloses() {
        val options = SettingsOptions(visibleItems = setOf(SCROLL_DIRECTION))
        val (state, view) = show(options)
        // The snapping switches are listed although only SCROLL_DIRECTION is among the visible
        // items.
        assertEquals(listOf("Settings", "Scroll Direction", "Horizontal", "Snap to point", "Snap to self"), view.texts())
        // Top bar, the two directions and the two snapping switches.
        val clickables = view.clickables()
        assertEquals(5, clickables.size)
        clickables[0].click()
        // Index 2 is the second direction entry, Vertical; index 1 is Horizontal.
        clickables[2].click()
        assertEquals(listOf(PageScrollDirection.HORIZONTAL, PageScrollDirection.VERTICAL), listOf(options.scrollDirection, state.value.options.scrollDirection))
        // The direction entry's text follows the current choice, moving from "Horizontal" to
        // "Vertical".
        assertEquals("Vertical", view.texts()[2])
        view.clickables()[0].click()
        // Across the two top-bar clicks, one before and one after a change, the callbacks log
        // exactly a close and then a save with the new direction.
        assertEquals(listOf("closed", "saved VERTICAL"), events)
    }

    @Test
    fun presetsTransitionsAndSnappingChangeTheOptionsThatGoWithThem() {
        val (state, view) = show(SettingsOptions(visibleItems = setOf(PRESETS, PAGE_TRANSITION, PAGE_LAYOUT), layoutMode = PageLayoutMode.DOUBLE))
        // Top bar, three presets, two transitions, three layouts, two switches.
        view.clickables()[5].click()
        assertEquals(listOf(PageScrollMode.CONTINUOUS, PageLayoutMode.AUTO), state.value.options.let { listOf(it.scrollMode, it.layoutMode) })
        // Scrolling continuously leaves only the automatic layout to choose.
        assertEquals(listOf(true, true, false), view.clickables().subList(6, 9).map { SemanticsProperties.Disabled in it.config })
        // Index 3 is the third preset, which sets per-page scrolling, the double layout and
        // horizontal scrolling at once.
        view.clickables()[3].click()
        assertEquals(listOf(PageScrollMode.PER_PAGE, PageLayoutMode.DOUBLE, PageScrollDirection.HORIZONTAL),
            state.value.options.let { listOf(it.scrollMode, it.layoutMode, it.scrollDirection) })
        // Snapping to itself brings up the smart guides switch, off.
        state.value = state.value.copy(options = state.value.options.copy(showSmartGuides = true))
        assertEquals(false, "Show smart guides" in view.texts())
        // The last clickable is the snap-to-self switch.
        view.clickables().last().click()
        assertEquals(listOf(true, false), state.value.options.let { listOf(it.snapToSelf, it.showSmartGuides) })
        assertEquals(true, "Show smart guides" in view.texts())
    }
}
