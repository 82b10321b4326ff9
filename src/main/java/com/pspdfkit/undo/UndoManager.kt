/*
 * Declares undo and redo over a document's edit history, with a check before each step, a way to
 * clear the history, and listeners that are notified when it changes.
 */
package com.pspdfkit.undo

import com.pspdfkit.undo.exceptions.RedoEditFailedException
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/** Undoes and redoes the edits made to a document, last first. */
interface UndoManager {
    fun canUndo(): Boolean

    fun canRedo(): Boolean

    /**
     * Throws UndoEditFailedException when the edit cannot be undone; canUndo tells beforehand
     * whether there is an edit to undo.
     */
    @Throws(UndoEditFailedException::class)
    fun undo()

    @Throws(RedoEditFailedException::class)
    fun redo()

    fun clearHistory()

    fun addOnUndoHistoryChangeListener(listener: OnUndoHistoryChangeListener)

    fun removeOnUndoHistoryChangeListener(listener: OnUndoHistoryChangeListener)
}

/** Told when edits were recorded, undone or redone. */
fun interface OnUndoHistoryChangeListener {
    fun onUndoHistoryChanged(undoManager: UndoManager)
}
