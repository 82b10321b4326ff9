/*
 * Base of the rules that pick a toolbar layout from presets. A subclass returns from
 * getGroupPreset the entries for a toolbar that can show a given number of items, and can read
 * resources through the context it keeps.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/** A grouping rule for a toolbar that groups its items after presets, picked by the number of items the toolbar can show. */
public abstract class PresetMenuItemGroupingRule {

    /**
     * Kept for subclasses, which can read resources or dimensions through it.
     */
    @NonNull protected final Context context;

    public PresetMenuItemGroupingRule(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The preset for a toolbar that can show the given number of items.
     *
     * @param numItems Number of items the toolbar can show.
     * @param maxVariableItemsToDisplay Maximum number of items the toolbar shows.
     */
    @NonNull
    public abstract List<MenuItem> getGroupPreset(int numItems, int maxVariableItemsToDisplay);

    /** Whether the group items made from the presets can be selected like the items they hold. */
    public boolean areGeneratedGroupItemsSelectable() {
        // False here; a subclass overrides it to make the generated groups selectable.
        return false;
    }
}
