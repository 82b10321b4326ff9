/*
 * Holds an action menu item's id, its place (the fixed row or the standard grid), its icon and its
 * label, all fixed at construction. It also holds an enabled flag, which starts true and is the
 * only value that can be changed afterwards.
 */
package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/** An item of an action menu: an icon with a label, shown in the fixed row or in the standard grid. */
public class ActionMenuItem {

    /** Where the item is shown. */
    public enum MenuItemType {
        /** In the row of fixed actions above the grid. */
        FIXED,
        /** In the grid of standard actions. */
        STANDARD
    }

    @IdRes private final int itemId;
    @NonNull private final MenuItemType itemType;
    @NonNull private final Drawable icon;
    @NonNull private final String label;
    /**
     * Starts true; the only field that can change after construction.
     */
    private boolean enabled = true;

    public ActionMenuItem(@IdRes int itemId, @NonNull MenuItemType itemType, @NonNull Drawable icon, @NonNull String label) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.icon = icon;
        this.label = label;
    }

    @IdRes
    public int getItemId() {
        return itemId;
    }

    @NonNull
    public MenuItemType getItemType() {
        return itemType;
    }

    @NonNull
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
