/*
 * Tests the adaptive grouping rule for the annotation creation toolbar, built with measurement
 * tools enabled. For a given number of slots the rule returns a preset of groups and single items,
 * compared here by id. A narrow bar folds more tools into groups. A wide bar shows the eraser,
 * picker, undo and redo on their own. Each preset has as many entries as slots up to a cap, and a
 * rule with no options is refused at construction.
 */
package com.pspdfkit.internal.ui.toolbar

import com.pspdfkit.R
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.internal.ui.toolbar.grouping.presets.AnnotationCreationToolbarAdaptiveGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups as Groups
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
class AnnotationCreationToolbarGroupingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Measurement tools are enabled, so drawing and measurement appear either as one group or as
     * separate groups.
     */
    private val rule = AnnotationCreationToolbarAdaptiveGroupingRule(context, EnumSet.of(AdaptiveGroupingRule.MEASUREMENT_TOOLS))

    /**
     * The preset is asked for with 12 as the maximum unless given otherwise. Only the ids are
     * compared.
     */
    private fun ids(numItems: Int, max: Int = 12) = rule.getGroupPreset(numItems, max).map { it.id }

    @Test
    fun narrowBarGroupsMoreToolsThanWideBar() {
        // With four slots, markup, drawing with measurements, the picker, and a combined undo/redo
        // group fill the bar.
        assertEquals(listOf(Groups.MARKUP_GROUP_EXTRA.id, Groups.DRAWING_GROUP_PLUS_MEASUREMENTS.id,
            R.id.pspdf__annotation_creation_toolbar_item_picker, Groups.UNDO_REDO_GROUP.id), ids(4))
        // The wide bar shows the eraser, undo and redo on their own and keeps the eraser out of the drawing group.
        assertEquals(listOf(Groups.MARKUP_GROUP.id, Groups.WRITING_GROUP.id, Groups.DRAWING_GROUP_NO_ERASER.id,
            Groups.MEASUREMENTS_GROUP.id, Groups.MULTIMEDIA_GROUP.id, R.id.pspdf__annotation_creation_toolbar_item_eraser,
            R.id.pspdf__annotation_creation_toolbar_item_picker, R.id.pspdf__annotation_creation_toolbar_item_undo,
            R.id.pspdf__annotation_creation_toolbar_item_redo), ids(9))
        // The drawing group used on wide bars has no eraser, because the eraser is shown as its
        // own item.
        assertTrue(Groups.DRAWING_GROUP_NO_ERASER.items!!.none { it == R.id.pspdf__annotation_creation_toolbar_item_eraser })
        assertTrue(rule.areGeneratedGroupItemsSelectable())
    }

    @Test
    fun presetFitsTheSlotCount() {
        // Each preset holds as many entries as the bar has slots; 7 slots take the 6-entry preset, and more than 9 the 9-entry one.
        assertEquals(listOf(4, 5, 6, 6, 8, 9, 9), listOf(4, 5, 6, 7, 8, 9, 15).map { ids(it).size })
    }

    @Test
    fun emptyRuleSetIsRefused() {
        // The constructor refuses an empty option set with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            AnnotationCreationToolbarAdaptiveGroupingRule(context, EnumSet.noneOf(AdaptiveGroupingRule::class.java))
        }
    }
}
