package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

import java.util.List;

/** The form of a document: its fields and their widgets. */
public interface FormProvider {

    /** The form element that the widget annotation shows, or null when it belongs to no field that has elements. */
    @Nullable
    FormElement getFormElementForAnnotation(@NonNull WidgetAnnotation annotation);

    /** The fields of the form that hold values. */
    @NonNull
    List<FormField> getFormFields();

    /** Sets the fields back to their default values; with exclude, all other fields of the form instead. */
    void resetFormFields(@NonNull List<FormField> formFields, boolean exclude);
}
