/*
 * Sets an annotation's outline color through PresentationUtils and always returns true.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting outline color on annotations.
 */
internal class OutlineColorSetter(private val value: Int) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // Any result from the utility is discarded, so callers always see a change.
        PresentationUtils.setAnnotationOutlineColor(annotation, value)
        return true
    }
}
