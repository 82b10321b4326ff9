/*
 * Push button widget. Its image is set through the field's native control for this widget, and its
 * action is read from the widget annotation itself.
 */
package com.pspdfkit.forms;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;

/** The widget of a push button field, which runs its action when pressed. */
public class PushButtonFormElement extends FormElement {

    public PushButtonFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** Shows the image on the button, fitted into it and centred; false when it can't be set. */
    public boolean setBitmap(@NonNull Bitmap bitmap) {
        return getNativeFormControl().setButtonIcon(getNativeWidget(), bitmap);
    }

    /** The action that the button runs, or null. */
    @Nullable
    public Action getAction() {
        // Read from this widget's annotation rather than from the field, so each button widget
        // reports the action of its own annotation.
        return getAnnotation().getAction();
    }
}
