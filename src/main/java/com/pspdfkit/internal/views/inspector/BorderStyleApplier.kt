/*
 * Writes only the border style of a preset onto an annotation, leaving its dash array and effect
 * alone, and always returns true.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting border styles.
 */
internal class BorderStyleApplier(private val value: BorderStylePreset) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        annotation.borderStyle = value.borderStyle
        return true
    }
}
