/*
 * Holds two resource ids for styling thumbnail-grid page labels, matching the item view's
 * setItemLabelStyle and setItemLabelBackground parameters.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

/** How the page labels of the thumbnail grid look. */
public class ThumbnailGridItemStyleConfiguration {

    /** The text appearance of the labels. */
    @StyleRes public final int itemLabelTextStyle;

    /** The background of the labels. */
    @DrawableRes public final int itemLabelBackgroundDrawableRes;

    /**
     * Stores both ids as given, without checking that they resolve; the fields are final, so a
     * configuration never changes after construction.
     */
    public ThumbnailGridItemStyleConfiguration(@StyleRes int itemLabelTextStyle, @DrawableRes int itemLabelBackgroundDrawableRes) {
        this.itemLabelTextStyle = itemLabelTextStyle;
        this.itemLabelBackgroundDrawableRes = itemLabelBackgroundDrawableRes;
    }
}
