/*
 * Keeps the registered annotation listeners for selection, deselection, creation mode, creation
 * settings, editing mode and annotation updates, and hands each event to the matching set. The
 * notify methods run the UI-thread check through the Threading helper and then call the listeners
 * of that set in turn. For annotation updates, the object registers itself with the current
 * document's annotation provider while its update set has listeners and removes itself when the
 * set is empty. It relays the provider's callbacks through Threading's main-thread runner.
 * setDocument moves that registration when the document changes, and clear empties every listener
 * set.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the dispatcher that the annotation modes call into and as an update listener on the
 * document's provider, so one instance sits between the provider and the registered update
 * listeners.
 */
public class AnnotationListenersCollection
        implements AnnotationEventDispatcher, AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Each event kind has its own set. The add and remove methods below go straight to the
     * matching set with no thread check, while the notify methods do check the thread.
     */
    private final ListenerCollection<AnnotationManager.OnAnnotationSelectedListener>
            annotationSelectedListeners = new ListenerCollection<>();
    private final ListenerCollection<AnnotationManager.OnAnnotationDeselectedListener>
            annotationDeselectedListeners = new ListenerCollection<>();
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeChangeListener>
            annotationCreationModeChangeListeners = new ListenerCollection<>();
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>
            annotationCreationModeSettingsChangeListeners = new ListenerCollection<>();
    private final ListenerCollection<AnnotationManager.OnAnnotationEditingModeChangeListener>
            annotationEditingModeChangeListeners = new ListenerCollection<>();
    /**
     * Unlike the other sets, this one is built with a callback that runs
     * onAnnotationUpdatedListenersChanged. That method keeps this object's registration on the
     * document's provider in line with whether the set is empty. The callback's argument is not
     * used.
     */
    private final ListenerCollection<AnnotationProvider.OnAnnotationUpdatedListener>
            annotationUpdatedListeners = new ListenerCollection<>(ignored -> onAnnotationUpdatedListenersChanged());
    /**
     * Used both for the UI-thread check in the notify methods and to run relayed provider
     * callbacks through runOnTheMainThread.
     */
    private final @NonNull
    Threading threading;

    /**
     * Document whose annotation provider this object listens to. While it is null, registration
     * syncing is skipped.
     */
    private @Nullable
    PdfDocument document;

    public AnnotationListenersCollection(@NonNull Threading threading) {
        this.threading = threading;
    }

    /**
     * Delegates the thread check to Threading with a fixed message; every notify method calls this
     * before touching its listeners.
     */
    private void ensureUiThread() {
        threading.ensureUiThread("Annotation listeners touched on non ui thread.");
    }

    /**
     * Returns a new ArrayList copy, so callers may change or keep the result without altering the
     * registered set.
     */
    public List<AnnotationManager.OnAnnotationDeselectedListener> getAnnotationDeselectedListeners() {
        return new ArrayList<>(annotationDeselectedListeners.get());
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        annotationSelectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        annotationSelectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        annotationDeselectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        annotationDeselectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        annotationCreationModeChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        annotationCreationModeChangeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationCreationModeSettingsChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationCreationModeSettingsChangeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        annotationEditingModeChangeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        annotationEditingModeChangeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.remove(listener);
    }

    /**
     * Copied the same way as the deselected getter, so the caller's list is detached from the live
     * set.
     */
    public List<AnnotationProvider.OnAnnotationUpdatedListener> getAnnotationUpdatedListeners() {
        return new ArrayList<>(annotationUpdatedListeners.get());
    }

    @Override
    public void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController annotationCreationController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : annotationCreationModeChangeListeners) {
            listener.onChangeAnnotationCreationMode(annotationCreationController);
        }
    }

    /**
     * Entered, exited and changed events share one listener set and differ only in which callback
     * is invoked on each listener.
     */
    @Override
    public void notifyAnnotationCreationModeEntered(
            @NonNull AnnotationCreationController annotationCreationController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : annotationCreationModeChangeListeners) {
            listener.onEnterAnnotationCreationMode(annotationCreationController);
        }
    }

    @Override
    public void notifyAnnotationCreationModeExited(
            @NonNull AnnotationCreationController annotationCreationController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : annotationCreationModeChangeListeners) {
            listener.onExitAnnotationCreationMode(annotationCreationController);
        }
    }

    @Override
    public void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController annotationCreationController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener
                : annotationCreationModeSettingsChangeListeners) {
            listener.onAnnotationCreationModeSettingsChange(annotationCreationController);
        }
    }

    @Override
    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            listener.onAnnotationSelected(annotation, fromUser);
        }
    }

    /**
     * Reuses the selected-listener set for the end of a selection and passes the whole list of
     * annotations in one call.
     */
    @Override
    public void notifyAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean fromUser) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            listener.onAnnotationSelectionFinished(annotations, fromUser);
        }
    }

    /**
     * Gives each selected listener a veto, asked in iteration order. The first listener returning
     * false ends the loop, so later listeners are not asked, and the call returns false. Example:
     * with listeners A, B and C where B returns false, A and B run, C does not, and the result is
     * false. With no listeners the loop body never runs and the result is true.
     */
    @Override
    public boolean notifyPrepareAnnotationSelection(@NonNull AnnotationSelectionController annotationSelectionController,
                                                    @NonNull Annotation annotation,
                                                    boolean fromUser) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
            if (!listener.onPrepareAnnotationSelection(annotationSelectionController, annotation, fromUser)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationDeselectedListener listener : annotationDeselectedListeners) {
            listener.onAnnotationDeselected(annotation, fromUser);
        }
    }

    /**
     * Same pattern as the creation mode events: one shared set, with entered, exited and changed
     * mapped to separate callbacks.
     */
    @Override
    public void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController annotationEditingController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onEnterAnnotationEditingMode(annotationEditingController);
        }
    }

    @Override
    public void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController annotationEditingController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onExitAnnotationEditingMode(annotationEditingController);
        }
    }

    @Override
    public void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController annotationEditingController) {
        ensureUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : annotationEditingModeChangeListeners) {
            listener.onChangeAnnotationEditingMode(annotationEditingController);
        }
    }

    /**
     * Keeps this object registered on the document's annotation provider only while someone
     * listens. An empty update set removes it and a non-empty one adds it. With no document
     * nothing happens, and setDocument calls this again once a document is given.
     */
    private void onAnnotationUpdatedListenersChanged() {
        if (document == null) {
            return;
        }

        if (annotationUpdatedListeners.isEmpty()) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        } else {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        // Provider callbacks do not call ensureUiThread. They wrap the loop in runOnTheMainThread
        // instead, and the lambda captures the annotation, so listeners receive the same instance
        // the provider passed.
        threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        });
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        });
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        });
    }

    /**
     * Passes the page index and both order lists through unchanged; the lambda captures the list
     * references themselves, not copies.
     */
    @Override
    public void onAnnotationZOrderChanged(
            int pageIndex,
            @NonNull List<Annotation> oldOrder,
            @NonNull List<Annotation> newOrder) {
        threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
            }
        });
    }

    /**
     * Empties every listener set but leaves the document field as it is.
     */
    public void clear() {
        annotationUpdatedListeners.clear();
        annotationCreationModeChangeListeners.clear();
        annotationCreationModeSettingsChangeListeners.clear();
        annotationEditingModeChangeListeners.clear();
        annotationSelectedListeners.clear();
        annotationDeselectedListeners.clear();
    }

    public List<AnnotationManager.OnAnnotationSelectedListener> getAnnotationSelectedListeners() {
        return new ArrayList<>(annotationSelectedListeners.get());
    }

    /**
     * Removes this object from the previous document's provider only when a different document, or
     * null, replaces it. It then lets onAnnotationUpdatedListenersChanged decide whether to
     * register on the new one. Example: switching from document A to B with two update listeners
     * removes this from A's provider and adds it to B's. Setting null only removes it from A.
     */
    public void setDocument(@Nullable PdfDocument document) {
        if (this.document != null && this.document != document) {
            this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        }
        // Assigned before the sync call, because onAnnotationUpdatedListenersChanged reads this
        // field to find the provider.
        this.document = document;
        this.onAnnotationUpdatedListenersChanged();
    }
}
