/*
 * Describes one toolbar entry by its id. A null array of ids marks a single item and a non-null
 * array marks a group; both fields are fixed at construction.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** One entry of a toolbar grouping preset: a single toolbar item, or a group item holding the ids of its items. */
public class MenuItem {

    @IdRes private final int id;
    @Nullable private final int[] items;

    /** A single toolbar item. */
    public MenuItem(@IdRes int id) {
        // Passes null items, which getItems then reports for single items.
        this(id, null);
    }

    /** A group item with the given id that holds the toolbar items of the given ids. */
    public MenuItem(@IdRes int id, @Nullable int[] items) {
        this.id = id;
        this.items = items;
    }

    @IdRes
    public int getId() {
        return id;
    }

    /** The ids of the group's items, or {@code null} for a single item. */
    @Nullable
    public int[] getItems() {
        // Returns the stored array itself, not a copy, so changes made to it show in this item.
        return items;
    }
}
