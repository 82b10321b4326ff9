/*
 * canHandleEditClass returns false for every executor and class.
 */
package com.pspdfkit.internal.undo;

public abstract class UndoExecutorHelper {
    public static boolean canHandleEditClass(UndoExecutor undoExecutor, Class cls) {
        return false;
    }
}
