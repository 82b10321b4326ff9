/*
 * Base of all widget types: it ties one widget annotation to the form field it belongs to. Name,
 * type and read-only state are read from the field, so every element of one field reports the same
 * values. The package-private helpers give subclasses the field's native control and this widget's
 * native annotation. Most subclass calls pass the two together, so the control is told which
 * widget is meant.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeFormControl;

/** A widget annotation of a form field: where the field's value is shown and edited on a page. */
public abstract class FormElement {
    @NonNull private final FormField formField;
    @NonNull private final WidgetAnnotation annotation;

    protected FormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        this.formField = formField;
        this.annotation = annotation;
    }

    @NonNull
    public FormField getFormField() {
        return formField;
    }

    @NonNull
    public WidgetAnnotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public FormType getType() {
        return formField.getType();
    }

    /** The name of the element's field. */
    @NonNull
    public String getName() {
        return formField.getName();
    }

    /** Whether the element's field can't be changed. */
    public boolean isReadOnly() {
        return formField.isReadOnly();
    }

    /**
     * Taken from the field, not from the annotation, so it is the same control for every widget of
     * the field.
     */
    @NonNull
    NativeFormControl getNativeFormControl() {
        return formField.getInternal().getNativeFormControl();
    }

    NativeAnnotation getNativeWidget() {
        return annotation.getInternal().getNativeAnnotation();
    }
}
