package com.pspdfkit.internal.views.annotations;

import com.pspdfkit.annotations.BaseRectsAnnotation;

/** A view that shows a text markup or redaction rendered by the engine; it keeps its place in the z-order. */
public interface RenderedMarkupAnnotationView extends AnnotationView<BaseRectsAnnotation> {
}
