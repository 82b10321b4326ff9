/*
 * Text widget whose text is read and written through the field's native control, so the text
 * belongs to the field and not to the widget.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a text field. */
public class TextFormElement extends FormElement {

    public TextFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** The field's text ("" for none). */
    @NonNull
    public String getText() {
        return getNativeFormControl().getText();
    }

    /** Sets the field's text; false for a text longer than the field allows. */
    public boolean setText(@NonNull String text) {
        // A refused text is reported only by the returned false; no exception is thrown here.
        return getNativeFormControl().setText(text);
    }
}
