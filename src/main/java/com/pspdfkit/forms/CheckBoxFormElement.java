/*
 * Reads and flips the checked state of one check box widget by asking the field's native control
 * about this particular widget.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a check box field. */
public class CheckBoxFormElement extends FormElement {

    public CheckBoxFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** Whether the check box is checked. */
    public boolean isSelected() {
        return getNativeFormControl().isSelected(getNativeWidget());
    }

    /** Checks the check box when it is not checked, else unchecks it; true when that changed it. */
    public boolean toggleSelection() {
        // deselect is called on the field's control without a widget, while select is given this
        // widget. The boolean returned is whatever the native call reports.
        return isSelected() ? getNativeFormControl().deselect() : getNativeFormControl().select(getNativeWidget());
    }
}
