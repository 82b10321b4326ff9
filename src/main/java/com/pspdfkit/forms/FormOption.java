/*
 * Immutable holder of one choice label; its position in the options list is its selection index.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

/** An option of a combo box or list box. */
public class FormOption {
    @NonNull private final String label;

    public FormOption(@NonNull String label) {
        this.label = label;
    }

    /** The text shown for the option. */
    @NonNull
    public String getLabel() {
        return label;
    }
}
