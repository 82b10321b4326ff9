/*
 * Extends AnnotationManager with the calls that pass annotation events on to listeners.
 * Creation-mode and editing-mode events carry their controller. Selection and deselection events
 * carry the annotation, or the list of annotations, together with whether the user caused them.
 * All of these calls only report, except notifyPrepareAnnotationSelection, which also takes the
 * selection controller and returns whether the selection may go ahead.
 */
package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;

/** Tells the registered listeners about annotation selection, creation and editing. */
public interface AnnotationEventDispatcher extends AnnotationManager {
    void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController annotationCreationController);

    void notifyAnnotationCreationModeEntered(@NonNull AnnotationCreationController annotationCreationController);

    void notifyAnnotationCreationModeExited(@NonNull AnnotationCreationController annotationCreationController);

    void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController annotationCreationController);

    void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser);

    void notifyAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean fromUser);

    /** False when a listener refuses the selection. */
    boolean notifyPrepareAnnotationSelection(@NonNull AnnotationSelectionController annotationSelectionController, @NonNull Annotation annotation, boolean fromUser);

    void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser);

    void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController annotationEditingController);

    void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController annotationEditingController);

    void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController annotationEditingController);
}
