/*
 * Assigns a fixed value to an annotation's color property and always returns true, regardless of
 * the previous color.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting foreground color on annotations.
 */
internal class ForegroundColorSetter(private val value: Int) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        annotation.color = value
        return true
    }
}
