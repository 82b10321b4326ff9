/*
 * Copies the dash array of a border style preset onto an annotation and always returns true,
 * whether or not the dashes differed.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting border style dashes.
 */
internal class BorderDashApplier(private val value: BorderStylePreset) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        annotation.setBorderDashArray(value.dashArray)
        return true
    }
}
