/*
 * Lets the undo manager send each edit to the executor whose class matches it, to revert or replay
 * it there.
 */
package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/** Undoes and redoes the edits of one class. */
public interface UndoExecutor<T extends Edit> {
    /**
     * Compared with an edit's exact runtime class first.
     */
    @NonNull
    Class<T> getEditClass();

    /** Whether this executor also handles edits of the given subclass of its edit class. */
    boolean canHandleDerivedEditClass(@NonNull Class cls);

    void undo(@NonNull T edit) throws UndoEditFailedException;

    void redo(@NonNull T edit) throws RedoEditFailedException;
}
