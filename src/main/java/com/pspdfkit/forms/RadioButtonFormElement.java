/*
 * One radio widget. State checks and selection pass this widget to the field's native control,
 * because the control belongs to the field rather than to the button.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** One button of a radio button field; selecting it deselects the others of the field. */
public class RadioButtonFormElement extends FormElement {

    public RadioButtonFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    public boolean isSelected() {
        // Asks about this widget only; true means this button is the selected one.
        return getNativeFormControl().isSelected(getNativeWidget());
    }

    /** Selects this button; false when it was selected. */
    public boolean select() {
        return getNativeFormControl().select(getNativeWidget());
    }
}
