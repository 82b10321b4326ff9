/*
 * Builds fixed layouts for the annotation creation toolbar and picks one based on how many slots
 * are available. The constructor fills five lists once, and only when the measurement tools rule
 * is present. Each list ends up with exactly as many entries as its name says. getGroupPreset
 * later returns one of those same list objects by count, so every caller shares them. With any
 * other non-empty rule set the lists stay empty, and every preset lookup yields an empty list.
 */
package com.pspdfkit.internal.ui.toolbar.grouping.presets

import android.content.Context
import com.pspdfkit.R as ResourceIds
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule
import java.util.ArrayList
import java.util.EnumSet

/** This rule provides groupings for the annotation creation toolbar that modify the grouping based on the number of available items. */
class AnnotationCreationToolbarAdaptiveGroupingRule(
    context: Context,
    groupingRules: EnumSet<AdaptiveGroupingRule>
) : PresetMenuItemGroupingRule(context) {

    /**
     * Each list is filled only in init and is not changed afterwards. The initial capacity matches
     * its final entry count.
     */
    private val fourItemsGrouping = ArrayList<MenuItem>(4)
    private val fiveItemsGrouping = ArrayList<MenuItem>(5)
    private val sixItemsGrouping = ArrayList<MenuItem>(6)
    private val eightItemsGrouping = ArrayList<MenuItem>(8)
    private val nineItemsGrouping = ArrayList<MenuItem>(9)

    init {

        // Throws IllegalArgumentException before any list is filled. A non-empty set that lacks
        // the measurement rule passes this check but leaves all five lists empty.
        require(!groupingRules.isEmpty()) { "Grouping rules may not be empty." }

        // Install the measurement tool presets if requested.
        if (AdaptiveGroupingRule.MEASUREMENT_TOOLS in groupingRules) {
            // Group constants are reused across several lists, so the same group object can appear
            // in more than one preset.
            val markupGroupExtra = AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA
            val drawingGroupPlusMeasurements = AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS
            val undoRedoGroup = AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP
            // 4 items: extended markup group, drawing combined with measurements, picker, and undo/redo.
            fourItemsGrouping.add(markupGroupExtra)
            // Putting drawing and measurements into one entry keeps this preset at four entries;
            // the five-entry preset splits them into two.
            fourItemsGrouping.add(drawingGroupPlusMeasurements)
            fourItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_picker))
            fourItemsGrouping.add(undoRedoGroup)

            // 5 items: extended markup group, separate drawing and measurement groups, picker, and undo/redo.
            val drawingGroup = AnnotationCreationToolbarItemGroups.DRAWING_GROUP
            val measurementsGroup = AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP
            fiveItemsGrouping.add(markupGroupExtra)
            fiveItemsGrouping.add(drawingGroup)
            fiveItemsGrouping.add(measurementsGroup)
            fiveItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_picker))
            fiveItemsGrouping.add(undoRedoGroup)

            // 6 items: writing and multimedia share one group; normal measurements.
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP)
            sixItemsGrouping.add(drawingGroup)
            sixItemsGrouping.add(measurementsGroup)
            sixItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_picker))
            sixItemsGrouping.add(undoRedoGroup)

            // 8 and 9 share most groups; 9 splits undo and redo into separate items.
            val markupGroup = AnnotationCreationToolbarItemGroups.MARKUP_GROUP
            val writingGroup = AnnotationCreationToolbarItemGroups.WRITING_GROUP
            // Used together with a standalone eraser item in both the 8 and 9 presets.
            val drawingGroupNoEraser = AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER
            val multimediaGroup = AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP

            // 8 items: markup, text, drawing, measurement, and multimedia groups, eraser, picker, and undo/redo group.
            eightItemsGrouping.add(markupGroup)
            eightItemsGrouping.add(writingGroup)
            eightItemsGrouping.add(drawingGroupNoEraser)
            eightItemsGrouping.add(measurementsGroup)
            eightItemsGrouping.add(multimediaGroup)
            eightItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_eraser))
            eightItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_picker))
            eightItemsGrouping.add(undoRedoGroup)

            // 9 items: markup, text, drawing, measurement, and multimedia groups, eraser, picker, and undo/redo.
            nineItemsGrouping.add(markupGroup)
            nineItemsGrouping.add(writingGroup)
            nineItemsGrouping.add(drawingGroupNoEraser)
            nineItemsGrouping.add(measurementsGroup)
            nineItemsGrouping.add(multimediaGroup)
            nineItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_eraser))
            nineItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_picker))
            nineItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_undo))
            nineItemsGrouping.add(MenuItem(ResourceIds.id.pspdf__annotation_creation_toolbar_item_redo))
        }
    }

    /**
     * Maps the slot count to a preset: 6 and 7 share the six-entry list, and any count of 9 or
     * more, or below 4, falls through to the nine-entry list. For example, numItems 7 gives
     * sixItemsGrouping, while numItems 3 or 12 gives nineItemsGrouping. The returned list is the
     * internal instance, not a copy.
     */
    override fun getGroupPreset(numItems: Int, maxVariableItemsToDisplay: Int): List<MenuItem> {
        return when {
            numItems == 4 -> fourItemsGrouping
            numItems == 5 -> fiveItemsGrouping
            numItems in 6..7 -> sixItemsGrouping
            numItems == 8 -> eightItemsGrouping
            // This branch and else return the same list, so maxVariableItemsToDisplay never
            // changes the result.
            numItems in 9 until maxVariableItemsToDisplay -> nineItemsGrouping
            else -> nineItemsGrouping
        }
    }

    /**
     * Returns true for every instance, independent of the grouping rules given to the constructor.
     */
    override fun areGeneratedGroupItemsSelectable(): Boolean = true
}
