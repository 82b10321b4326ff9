/*
 * Compares the annotations' properties at stop with those held at start, and turns each key whose
 * value differs into a property edit for the listener.
 */
package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.undo.CompoundEdit
import com.pspdfkit.internal.undo.Edit

/**
 * Records the property changes made to the annotations between [startRecording] and
 * [stopRecording], and hands them to the listener as one edit.
 */
class AnnotationPropertyEditRecorder private constructor(
    private val annotations: List<Annotation>,
    private val listener: OnEditRecordedListener?,
) {
    private var snapshots: List<AnnotationPropertyMap>? = null

    fun startRecording() {
        snapshots = annotations.map { AnnotationPropertyMap(it.internal.properties) }
    }

    fun stopRecording() {
        // Stopping without a start, or stopping twice, records nothing.
        val before = snapshots ?: return
        snapshots = null
        val edits = mutableListOf<Edit>()
        annotations.forEachIndexed { i, annotation ->
            val after = annotation.internal.properties
            // Uses the union of both key sets, sorted, so a key added or removed is compared
            // against null and edits come out in key order.
            val keys = (before[i].keys() + after.keys()).toSortedSet()
            for (key in keys) {
                val oldValue = before[i].get(key, Any::class.java)
                val newValue = after.get(key, Any::class.java)
                if (oldValue != newValue) edits += AnnotationPropertyEdit(annotation.pageIndex, annotation.objectNumber, key, oldValue, newValue)
            }
        }
        // One change goes out alone and several go out as one compound edit, so a single undo
        // reverts them all; no change sends nothing.
        if (edits.isNotEmpty()) listener?.onEditRecorded(edits.singleOrNull() ?: CompoundEdit(edits))
    }

    companion object {
        /**
         * Copies the list, so the caller's later changes to it do not alter which annotations are
         * compared.
         */
        @JvmStatic
        fun forAnnotations(annotations: List<Annotation>, listener: OnEditRecordedListener?) =
            AnnotationPropertyEditRecorder(annotations.toList(), listener)
    }
}
