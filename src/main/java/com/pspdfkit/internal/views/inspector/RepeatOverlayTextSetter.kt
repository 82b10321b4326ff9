/*
 * Turns an annotation's repeating overlay text on or off according to isSelected, delegates to
 * PresentationUtils and returns whatever boolean that call reports.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting repeat text overlay on annotations.
 */
internal class RepeatOverlayTextSetter(private val isSelected: Boolean) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        return PresentationUtils.setAnnotationRepeatOverlayText(annotation, isSelected)
    }
}
