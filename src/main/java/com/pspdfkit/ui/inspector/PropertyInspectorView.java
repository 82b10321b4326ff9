package com.pspdfkit.ui.inspector;

import android.view.View;

import androidx.annotation.NonNull;

/** One row of the property inspector: a picker, or a spacer or divider between pickers. */
public interface PropertyInspectorView {
    /** The view shown for this row; the inspector's own rows are views and return themselves. */
    @NonNull
    View getView();
}
