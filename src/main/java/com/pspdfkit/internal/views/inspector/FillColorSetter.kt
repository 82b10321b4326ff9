/*
 * Assigns a fixed fill color integer to an annotation and always returns true, even when the color
 * was already the same.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting fill color on annotations.
 */
internal class FillColorSetter(private val value: Int) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        annotation.fillColor = value
        return true
    }
}
