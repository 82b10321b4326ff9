/*
 * List box widget; its options and selected indexes come unchanged from ChoiceFormElement.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a list box field. */
public class ListBoxFormElement extends ChoiceFormElement {

    public ListBoxFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
