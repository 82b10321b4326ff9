/*
 * Works like the end line end setter in reverse: it replaces the annotation's start line end,
 * keeps its existing end, and on success stores that end in a shared reference.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Wrapper for setting line ends on annotations.
 */
internal class StartLineEndSetter(private val value: LineEndType, private val endLineEnd: Ref.ObjectRef<LineEndType>) :
        Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // When getLineEnds returns null, the result is false and endLineEnd keeps its old value.
        return PresentationUtils.getLineEnds(annotation)?.let { lineEnds ->
            if (PresentationUtils.setLineEnds(annotation, value, lineEnds.second)) {
                endLineEnd.element = lineEnds.second
                true
            } else {
                false
            }
        } ?: false
    }
}
