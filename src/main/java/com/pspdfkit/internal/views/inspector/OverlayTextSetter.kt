/*
 * Sets an annotation's overlay text through PresentationUtils and passes on that utility's
 * boolean, so a false from it means the setter reports no change.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting text overlay on annotations.
 */
internal class OverlayTextSetter(private val value: String) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        return PresentationUtils.setAnnotationOverlayText(annotation, value)
    }
}
