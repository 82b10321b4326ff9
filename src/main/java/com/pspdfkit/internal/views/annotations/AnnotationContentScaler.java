package com.pspdfkit.internal.views.annotations;

/** Scales the content of an annotation view when the view is resized. */
public interface AnnotationContentScaler {
}
