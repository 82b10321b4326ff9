package com.pspdfkit.internal.views.annotations;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;

/** A view in which the text of a free text annotation is written. */
public interface FreeTextAnnotationView extends AnnotationView<FreeTextAnnotation> {

    void setEditTextViewListener(@Nullable BaseEditTextView.EditTextViewListener listener);

    void setOnEditRecordedListener(@Nullable OnEditRecordedListener listener);
}
