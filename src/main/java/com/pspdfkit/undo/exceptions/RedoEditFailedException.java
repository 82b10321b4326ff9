/*
 * A checked exception thrown by redo, carrying a non-null message.
 */
package com.pspdfkit.undo.exceptions;

import androidx.annotation.NonNull;

/** Thrown when an edit can't be redone. */
public class RedoEditFailedException extends Exception {
    public RedoEditFailedException(@NonNull String message) {
        super(message);
    }
}
