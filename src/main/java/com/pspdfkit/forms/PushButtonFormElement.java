package com.pspdfkit.forms;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** The widget of a push button field. */
public class PushButtonFormElement extends FormElement {

    public PushButtonFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** Shows the image on the button, fitted into it and centred; false when it can't be set. */
    public boolean setBitmap(@NonNull Bitmap bitmap) {
        return getNativeFormControl().setButtonIcon(getNativeWidget(), bitmap);
    }
}
