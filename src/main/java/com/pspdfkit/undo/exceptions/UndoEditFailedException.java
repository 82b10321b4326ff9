/*
 * A checked exception thrown by undo, carrying a non-null message.
 */
package com.pspdfkit.undo.exceptions;

import androidx.annotation.NonNull;

/** Thrown when an edit can't be undone. */
public class UndoEditFailedException extends Exception {
    public UndoEditFailedException(@NonNull String message) {
        super(message);
    }
}
