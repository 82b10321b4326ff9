/*
 * Applies a fixed alpha to an annotation and returns whether the value actually changed.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting alpha that has a return value.
 */
internal class AlphaPickerFunction(private val newAlpha: Float) : Lambda<Boolean>(1),
        (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // Exact float equality: a stored 0.5f with newAlpha 0.5f returns false and skips the
        // write.
        val hasChanged = annotation.alpha != newAlpha
        if (hasChanged) {
            annotation.alpha = newAlpha
        }
        return hasChanged
    }
}
