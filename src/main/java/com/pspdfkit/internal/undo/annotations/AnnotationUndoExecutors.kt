/*
 * Undoes and redoes the three kinds of annotation edit on an annotation provider. The executors
 * share one lookup, which finds the annotation an edit names and follows the chain of numbers the
 * annotation got each time it was added back. Removals, moves and additions run inside the
 * provider's withoutRecordingEdits, while property changes are written through the annotation
 * itself.
 */
package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.undo.exceptions.RedoEditFailedException
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/** The executors that undo and redo the annotation edits of a document. */
fun annotationUndoExecutors(provider: AnnotationProviderImpl): List<UndoExecutor<*>> = AnnotationLookup(provider).let { lookup ->
    listOf(AnnotationPropertyEditExecutor(lookup), AnnotationZIndexEditExecutor(lookup), AnnotationAddRemoveEditExecutor(lookup))
}

/**
 * The annotations that edits name by page and object number. An annotation added again gets a new object
 * number, while the edits recorded before still name the old one: they are led to the new one.
 */
private class AnnotationLookup(val provider: AnnotationProviderImpl) {
    /**
     * Maps a page and an old object number to the number the annotation got when it was added
     * back.
     */
    private val newNumbers = HashMap<Pair<Int, Int>, Int>()

    fun require(pageIndex: Int, objectNumber: Int, undo: Boolean): Annotation {
        var number = objectNumber
        // Follows the chain: an annotation 12 re-added as 40 and later as 55 stores 12 to 40 and
        // 40 to 55, so 12 leads to 55.
        while (true) number = newNumbers[pageIndex to number] ?: break
        return provider.findAnnotation(pageIndex, number) ?: ("The annotation $objectNumber on page $pageIndex is gone.").let {
            // The exception type tells the caller whether undo or redo failed.
            throw if (undo) UndoEditFailedException(it) else RedoEditFailedException(it)
        }
    }

    fun renumber(pageIndex: Int, oldNumber: Int, newNumber: Int) {
        var number = oldNumber
        // Links the end of the old number's chain, not the old number itself, so every older
        // number still leads on.
        while (true) number = newNumbers[pageIndex to number] ?: break
        // A link from a number to itself is never stored, since it would keep the loops above from
        // ending.
        if (newNumber != number) newNumbers[pageIndex to number] = newNumber
    }
}

private class AnnotationPropertyEditExecutor(private val lookup: AnnotationLookup) :
    BaseUndoExecutor<AnnotationPropertyEdit>(AnnotationPropertyEdit::class.java) {
    override fun performUndo(edit: AnnotationPropertyEdit) = set(edit, edit.oldValue, true)

    override fun performRedo(edit: AnnotationPropertyEdit) = set(edit, edit.newValue, false)

    /** Sets the value and writes it to the engine as an edit's save does (which needs the licence), so the page and file show it. */
    private fun set(edit: AnnotationPropertyEdit, value: Any?, undo: Boolean) {
        // Passing the undo flag makes a missing annotation fail with the exception that matches
        // the direction.
        val internal = lookup.require(edit.pageIndex, edit.objectNumber, undo).internal
        internal.properties.put(edit.propertyKey, value)
        internal.synchronizeToNativeObjectIfAttached(true)
    }
}

private class AnnotationZIndexEditExecutor(private val lookup: AnnotationLookup) :
    BaseUndoExecutor<AnnotationZIndexEdit>(AnnotationZIndexEdit::class.java) {
    private val provider = lookup.provider

    override fun performUndo(edit: AnnotationZIndexEdit) =
        provider.withoutRecordingEdits { provider.moveAnnotation(lookup.require(edit.pageIndex, edit.objectNumber, true), edit.fromZIndex) }

    override fun performRedo(edit: AnnotationZIndexEdit) =
        provider.withoutRecordingEdits { provider.moveAnnotation(lookup.require(edit.pageIndex, edit.objectNumber, false), edit.toZIndex) }
}

private class AnnotationAddRemoveEditExecutor(private val lookup: AnnotationLookup) :
    BaseUndoExecutor<AnnotationAddRemoveEdit>(AnnotationAddRemoveEdit::class.java) {
    private val provider = lookup.provider

    /**
     * Undoing an addition removes the annotation, and undoing a removal adds it back; redo does
     * the opposite.
     */
    override fun performUndo(edit: AnnotationAddRemoveEdit) = if (edit.added) remove(edit, true) else add(edit)

    override fun performRedo(edit: AnnotationAddRemoveEdit) = if (edit.added) add(edit) else remove(edit, false)

    private fun remove(edit: AnnotationAddRemoveEdit, undo: Boolean) =
        provider.withoutRecordingEdits { provider.removeAnnotationFromPage(lookup.require(edit.pageIndex, edit.objectNumber, undo)) }

    /** Adds the annotation again; writing it to the engine needs the annotation-editing licence. */
    private fun add(edit: AnnotationAddRemoveEdit) = provider.withoutRecordingEdits {
        val properties = edit.properties
        // The recorded number is dropped before creating, and whatever number the new annotation
        // gets is linked from the recorded one, so later edits naming that number still find it.
        properties.removeKey(AnnotationPropertyConstants.OBJECT_NUMBER)
        val annotation = provider.createAnnotationFrom(properties)
        provider.addAnnotationToPage(annotation)
        lookup.renumber(edit.pageIndex, edit.objectNumber, annotation.objectNumber)
    }
}
