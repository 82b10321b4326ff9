package com.pspdfkit.internal.views.annotations;

import com.pspdfkit.annotations.Annotation;

/** A view that shows an annotation as its icon (notes, files, sounds). */
public interface IconAnnotationView extends AnnotationView<Annotation> {
}
