package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.annotations.Annotation

/** The listener for changes of the document's annotations. */
public class AnnotationListener(
    public val onAnnotationCreated: ((annotation: Annotation) -> Unit)? = null,
    public val onAnnotationUpdated: ((annotation: Annotation) -> Unit)? = null,
    public val onAnnotationRemoved: ((annotation: Annotation) -> Unit)? = null
)
