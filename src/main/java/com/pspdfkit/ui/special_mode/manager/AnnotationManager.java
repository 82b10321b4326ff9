/*
 * Declares add and remove pairs for the listeners of annotation selection, deselection, creation
 * mode, creation settings, editing mode and annotation updates, and the nested listener
 * interfaces. Creation listeners receive the mode's AnnotationCreationController and editing
 * listeners its AnnotationEditingController. A listener therefore reads the tool, the style or the
 * selection from the controller it is passed.
 */
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

import java.util.List;

/** Registers listeners for annotation selection, creation and editing. */
public interface AnnotationManager {

    void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    /**
     * Takes AnnotationProvider's listener type rather than one of the nested interfaces.
     */
    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    /**
     * Has three hooks: a veto for each annotation, a call for each selected annotation, and a call
     * with the whole list.
     */
    interface OnAnnotationSelectedListener {
        /** Returning false keeps the annotation from being selected. */
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean annotationCreated);

        void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated);

        /**
         * The body is empty by default, so implementers override it only when they need the full
         * list at once.
         */
        default void onAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean annotationCreated) {}
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected);
    }

    /**
     * Enter, change and exit all receive the creation controller, so a listener can read the
     * active tool on entry and again on each change.
     */
    interface OnAnnotationCreationModeChangeListener {
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    /**
     * Receives the controller whose settings changed, so the new style values are read from it.
     */
    interface OnAnnotationCreationModeSettingsChangeListener {
        void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller);
    }

    /**
     * Enter, change and exit all receive the editing controller, from which the current selection
     * can be read.
     */
    interface OnAnnotationEditingModeChangeListener {
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }
}
