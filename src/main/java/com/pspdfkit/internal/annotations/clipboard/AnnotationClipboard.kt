package com.pspdfkit.internal.annotations.clipboard

import com.pspdfkit.annotations.Annotation

/** The annotations that were copied or cut, to be pasted later. */
internal class AnnotationClipboard {
    private val currentAnnotations = mutableListOf<Annotation>()

    /** Empties the clipboard. */
    @Synchronized
    fun resetCurrentAnnotations() = currentAnnotations.clear()
}
