/*
 * Changes an annotation's end line end while keeping its current start, and stores that start in a
 * shared reference when the write succeeds.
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
internal class EndLineEndSetter(private val value: LineEndType, private val startLineEnd: Ref.ObjectRef<LineEndType>) :
        Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // When getLineEnds returns null, the result is false and startLineEnd keeps its old value.
        return PresentationUtils.getLineEnds(annotation)?.let { lineEnds ->
            if (PresentationUtils.setLineEnds(annotation, lineEnds.first, value)) {
                startLineEnd.element = lineEnds.first
                true
            } else {
                false
            }
        } ?: false
    }
}
