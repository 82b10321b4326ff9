package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.undo.exceptions.RedoEditFailedException
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/** The executors that undo and redo the annotation edits of a document. */
fun annotationUndoExecutors(provider: AnnotationProviderImpl): List<UndoExecutor<*>> = listOf(
    AnnotationPropertyEditExecutor(provider),
    AnnotationZIndexEditExecutor(provider),
    AnnotationAddRemoveEditExecutor(provider),
)

private fun AnnotationProviderImpl.require(pageIndex: Int, objectNumber: Int, undo: Boolean): Annotation =
    findAnnotation(pageIndex, objectNumber) ?: ("The annotation $objectNumber on page $pageIndex is gone.").let {
        throw if (undo) UndoEditFailedException(it) else RedoEditFailedException(it)
    }

private class AnnotationPropertyEditExecutor(private val provider: AnnotationProviderImpl) :
    BaseUndoExecutor<AnnotationPropertyEdit>(AnnotationPropertyEdit::class.java) {
    override fun performUndo(edit: AnnotationPropertyEdit) = set(edit, edit.oldValue, true)

    override fun performRedo(edit: AnnotationPropertyEdit) = set(edit, edit.newValue, false)

    private fun set(edit: AnnotationPropertyEdit, value: Any?, undo: Boolean) =
        provider.require(edit.pageIndex, edit.objectNumber, undo).internal.properties.put(edit.propertyKey, value)
}

private class AnnotationZIndexEditExecutor(private val provider: AnnotationProviderImpl) :
    BaseUndoExecutor<AnnotationZIndexEdit>(AnnotationZIndexEdit::class.java) {
    override fun performUndo(edit: AnnotationZIndexEdit) =
        provider.withoutRecordingEdits { provider.moveAnnotation(provider.require(edit.pageIndex, edit.objectNumber, true), edit.fromZIndex) }

    override fun performRedo(edit: AnnotationZIndexEdit) =
        provider.withoutRecordingEdits { provider.moveAnnotation(provider.require(edit.pageIndex, edit.objectNumber, false), edit.toZIndex) }
}

private class AnnotationAddRemoveEditExecutor(private val provider: AnnotationProviderImpl) :
    BaseUndoExecutor<AnnotationAddRemoveEdit>(AnnotationAddRemoveEdit::class.java) {
    override fun performUndo(edit: AnnotationAddRemoveEdit) = if (edit.added) remove(edit, true) else add(edit)

    override fun performRedo(edit: AnnotationAddRemoveEdit) = if (edit.added) add(edit) else remove(edit, false)

    private fun remove(edit: AnnotationAddRemoveEdit, undo: Boolean) =
        provider.withoutRecordingEdits { provider.removeAnnotationFromPage(provider.require(edit.pageIndex, edit.objectNumber, undo)) }

    /** Adds the annotation again; writing it to the engine needs the annotation-editing licence. */
    private fun add(edit: AnnotationAddRemoveEdit) = provider.withoutRecordingEdits {
        val properties = edit.properties
        properties.removeKey(AnnotationPropertyConstants.OBJECT_NUMBER)
        provider.addAnnotationToPage(provider.createAnnotationFrom(properties))
    }
}
