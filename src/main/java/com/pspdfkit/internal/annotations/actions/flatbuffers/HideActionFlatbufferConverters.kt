/*
 * Converts hide actions between the FlatBuffers HideAction table and the public HideAction model,
 * in both directions. Reading copies each stored annotation reference into a list and passes it,
 * with the hide flag, to ActionAccessors. Writing builds every reference table first, then the
 * vector, then the HideAction table, because FlatBuffers needs child objects finished before the
 * parent that points to them.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.google.flatbuffers.FlatBufferBuilder
import java.util.ArrayList

internal fun com.pspdfkit.internal.fbs.HideAction.toAction(actions: List<Action>?): HideAction {
    // Presized to the stored reference count; an empty vector yields an empty list.
    val annotationReferences = ArrayList<AnnotationReference>(annotationReferenceLength())
    for (i in 0 until annotationReferenceLength()) {
        val reference = annotationReference(i)
        annotationReferences += reference.toAnnotationReference()
    }

    return ActionAccessors.createHideAction(annotationReferences, hide(), actions)
}

private fun com.pspdfkit.internal.fbs.AnnotationReference.toAnnotationReference() = AnnotationReference(
    fieldName = fieldName(),
    objectNumber = objectNumber(),
    generationNumber = genNumber(),
)

/**
 * Returns the builder offset of the finished HideAction table, for the caller to embed.
 */
internal fun HideAction.toFbsActionOffset(builder: FlatBufferBuilder): Int {
    val annotationReferenceOffsets = ActionAccessors.getAnnotationReferences(this).map { reference ->
        com.pspdfkit.internal.fbs.AnnotationReference.createAnnotationReference(
            builder,
            // An offset of 0 leaves the field name unset.
            reference.fieldName?.let { builder.createString(it) } ?: 0,
            reference.objectNumber,
            reference.generationNumber,
            0,
        )
    }.toIntArray()
    return com.pspdfkit.internal.fbs.HideAction.createHideAction(
        builder,
        com.pspdfkit.internal.fbs.HideAction.createAnnotationReferenceVector(builder, annotationReferenceOffsets),
        shouldHide(),
    )
}
