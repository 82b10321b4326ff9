/*
 * Pairs a popup toolbar item's view id with the string resource of its title; both are fixed at
 * construction.
 */
package com.pspdfkit.ui.toolbar.popup;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/** An item of a {@link com.pspdfkit.ui.PopupToolbar}: its id and its title. */
public class PopupToolbarMenuItem {
    @IdRes private final int id;
    @StringRes private final int title;

    public PopupToolbarMenuItem(@IdRes int id, @StringRes int title) {
        this.id = id;
        this.title = title;
    }

    @IdRes
    public int getId() {
        return id;
    }

    /**
     * Returns the resource id, not the text; resolve it with a context to get the title.
     */
    @StringRes
    public int getTitle() {
        return title;
    }
}
