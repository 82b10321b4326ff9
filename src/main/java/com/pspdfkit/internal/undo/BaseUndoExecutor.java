/*
 * Base class for undo executors that handle one Edit class. Subclasses implement performUndo and
 * performRedo. The final undo and redo methods call these and then hand the edit to the optional
 * listener. The listener runs on the RxJava io scheduler, so undo and redo return without waiting
 * for it. Anything the listener throws is logged, not passed on.
 */
package com.pspdfkit.internal.undo;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {
    /**
     * Must not be null (checked in the constructor). It is returned unchanged by getEditClass.
     */
    private final Class<T> editClass;

    @Nullable
    private final UndoExecutorListener<? super T> listener;

    public interface UndoExecutorListener<T extends Edit> {
        void onUndoRedo(@NotNull BaseUndoExecutor<? extends T> executor, @NotNull T edit);
    }

    @Override
    public final Class<T> getEditClass() {
        return this.editClass;
    }

    @Override
    public boolean canHandleDerivedEditClass(@NotNull Class cls) {
        // The helper returns false for any class, so this is always false unless a subclass
        // overrides it.
        return UndoExecutorHelper.canHandleEditClass(this, cls);
    }

    protected BaseUndoExecutor(@NotNull Class<T> editClass, @Nullable UndoExecutorListener<? super T> listener) {
        Preconditions.requireArgumentNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    protected BaseUndoExecutor(@NotNull Class<T> editClass) {
        this(editClass, null);
    }

    protected abstract void performUndo(@NotNull T edit) throws UndoEditFailedException;

    @Override
    public final void undo(@NotNull T edit) throws UndoEditFailedException {
        // If performUndo throws, the exception propagates and the listener is not called.
        performUndo(edit);
        notifyListeners(edit);
    }

    protected abstract void performRedo(@NotNull T edit) throws RedoEditFailedException;

    @Override
    public final void redo(@NotNull T edit) throws RedoEditFailedException {
        performRedo(edit);
        notifyListeners(edit);
    }

    private void notifyListeners(final T edit) {
        UndoExecutorListener<? super T> undoExecutorListener = this.listener;
        if (undoExecutorListener == null) {
            return;
        }
        // Listeners are notified off the calling thread.
        Observable.just(undoExecutorListener).subscribeOn(Schedulers.io()).subscribe(executorListener -> notifyListener(this, edit, executorListener));
    }

    /**
     * Catches Exception only, so a failing listener is logged under the "PSPDFKit.UndoRedo" tag;
     * Errors still propagate.
     */
    public static void notifyListener(BaseUndoExecutor executor, Edit edit, UndoExecutorListener listener) {
        try {
            listener.onUndoRedo(executor, edit);
        } catch (Exception ex) {
            PdfLog.e("PSPDFKit.UndoRedo", ex, "UndoExecutorListener listener threw unexpected exception");
        }
    }
}
