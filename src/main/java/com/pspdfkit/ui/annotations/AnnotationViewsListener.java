package com.pspdfkit.ui.annotations;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/** Hears of the views that the fragment makes to show annotations over its pages. */
public interface AnnotationViewsListener {
    /** A view editing the text of the annotation was handed out. */
    void onAnnotationEditTextViewCreated(@NonNull Annotation annotation, @NonNull EditText editText);
}
