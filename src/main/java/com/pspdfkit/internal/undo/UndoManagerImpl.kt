/*
 * Recorded edits go on the undo stack. Undo moves the newest one to the redo stack and redo moves
 * it back, each step running the matching executor and then telling the listeners. All stack work
 * runs under the object's lock, while the listener list is thread-safe on its own.
 */
package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import com.pspdfkit.undo.exceptions.RedoEditFailedException
import com.pspdfkit.undo.exceptions.UndoEditFailedException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the recorded edits and undoes or redoes them through the executor for each edit's class;
 * a [CompoundEdit] is undone as its edits in reverse order.
 */
class UndoManagerImpl(private val executors: List<UndoExecutor<*>>) : UndoManager, OnEditRecordedListener {
    private val undoStack = ArrayDeque<Edit>()
    private val redoStack = ArrayDeque<Edit>()
    private val listeners = CopyOnWriteArrayList<OnUndoHistoryChangeListener>()

    @Synchronized
    override fun onEditRecorded(edit: Edit) {
        undoStack.addLast(edit)
        // At most 100 edits are kept: recording the 101st drops the first.
        if (undoStack.size > MAX_HISTORY) undoStack.removeFirst()
        // A new edit ends the redo branch, since the edits there were undone from a state that the
        // new edit has now changed.
        redoStack.clear()
        notifyListeners()
    }

    @Synchronized override fun canUndo() = undoStack.isNotEmpty()

    @Synchronized override fun canRedo() = redoStack.isNotEmpty()

    @Synchronized
    override fun undo() {
        val edit = undoStack.removeLastOrNull() ?: throw UndoEditFailedException("There is nothing to undo.")
        apply(edit, undo = true)
        redoStack.addLast(edit)
        notifyListeners()
    }

    @Synchronized
    override fun redo() {
        val edit = redoStack.removeLastOrNull() ?: throw RedoEditFailedException("There is nothing to redo.")
        apply(edit, undo = false)
        undoStack.addLast(edit)
        notifyListeners()
    }

    @Synchronized
    override fun clearHistory() {
        undoStack.clear()
        redoStack.clear()
        notifyListeners()
    }

    override fun addOnUndoHistoryChangeListener(listener: OnUndoHistoryChangeListener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        listeners.addIfAbsent(listener)
    }

    override fun removeOnUndoHistoryChangeListener(listener: OnUndoHistoryChangeListener) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    private fun apply(edit: Edit, undo: Boolean) {
        // Compound edits are undone last to first: with A then B, B is undone before A, and redo
        // runs A then B.
        if (edit is CompoundEdit) {
            (if (undo) edit.edits.asReversed() else edit.edits).forEach { apply(it, undo) }
            return
        }
        // The first executor in list order wins, whether it takes the exact class or says it
        // handles a derived one.
        val executor = executors.firstOrNull { it.editClass == edit.javaClass || it.canHandleDerivedEditClass(edit.javaClass) } as UndoExecutor<Edit>?
            ?: throw UndoEditFailedException("No executor for ${edit.javaClass.simpleName}.")
        if (undo) executor.undo(edit) else executor.redo(edit)
    }

    private fun notifyListeners() = listeners.forEach { it.onUndoHistoryChanged(this) }

    private companion object {
        const val MAX_HISTORY = 100
    }
}
