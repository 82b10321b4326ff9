package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.FreeTextAnnotation;

/** A free text view that scales its text with the page; the text is written in the view it wraps. */
public interface ScalableFreeTextAnnotationView extends AnnotationView<FreeTextAnnotation> {

    @NonNull
    FreeTextAnnotationView asFreeTextAnnotationView();
}
