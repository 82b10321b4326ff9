package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting line ends fill color on annotations.
 */
internal class LineEndsFillColorSetter(private val value: Int) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    /**
     * Line end fill shares the annotation's fillColor property, so this also changes the body
     * fill.
     */
    override fun invoke(annotation: Annotation): Boolean {
        annotation.fillColor = value
        return true
    }
}
