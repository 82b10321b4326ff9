/*
 * Adds free text to a combo box widget on top of the choice behaviour, passing the text straight
 * to the field's native control.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a combo box field; an editable combo box also takes a text of its own. */
public class ComboBoxFormElement extends ChoiceFormElement {

    public ComboBoxFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** The value when it is none of the options, else null. */
    @Nullable
    public String getCustomText() {
        // The control belongs to the field, so this reads the field's value rather than anything
        // held by this widget alone.
        return getNativeFormControl().getCustomText();
    }

    /** Sets the value to the text, or with null removes a text of its own; false for a combo box that isn't editable. */
    public boolean setCustomText(@Nullable String customText) {
        return getNativeFormControl().setCustomText(customText);
    }
}
