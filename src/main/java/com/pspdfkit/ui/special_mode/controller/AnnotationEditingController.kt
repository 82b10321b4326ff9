/*
 * Declares the controller that listeners get while annotations are selected for editing. The
 * selection is the list currentlySelectedAnnotations. The has-selection method, the
 * single-annotation methods and the no-argument enabled checks can all be derived from that list,
 * as AnnotationEditingControllerDefaults does. The save methods write changes back, and
 * startRecording with stopRecording marks off the changes that count as one edit.
 */
package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/** Edits the annotations that are selected. */
interface AnnotationEditingController : FragmentSpecialModeController {

    val configuration: PdfConfiguration

    /** The selected annotations, in the order they were selected. */
    val currentlySelectedAnnotations: List<Annotation>

    fun getAnnotationManager(): AnnotationManager

    fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController)

    fun unbindAnnotationInspectorController()

    /** Whether the inspector with the selected annotations' properties can be shown. */
    fun shouldDisplayPicker(): Boolean

    fun toggleAnnotationInspector()

    /**
     * In the defaults this is true exactly when currentlySelectedAnnotations is not empty.
     */
    fun hasCurrentlySelectedAnnotations(): Boolean

    /** The first selected annotation, or null. */
    fun getCurrentlySelectedAnnotation(): Annotation?

    /** The selected annotation when exactly one is selected, otherwise null. */
    fun getCurrentSingleSelectedAnnotation(): Annotation?

    fun showAnnotationEditor(annotation: Annotation)

    /**
     * In the defaults this only calls deleteCurrentlySelectedAnnotations, so with two annotations
     * selected, both are deleted.
     */
    fun deleteCurrentlySelectedAnnotation()

    fun deleteCurrentlySelectedAnnotations()

    /** Writes the changed selected annotations to the document and tells their listeners. */
    fun saveCurrentlySelectedAnnotation()

    fun saveCurrentlySelectedAnnotations()

    /**
     * The no-argument check asks the list overload about the current selection. The list overload
     * also accepts null.
     */
    fun isDeleteEnabled(): Boolean

    fun isDeleteEnabled(annotations: List<Annotation>?): Boolean

    fun isCopyEnabled(): Boolean

    fun isCopyEnabled(annotations: List<Annotation>?): Boolean

    /**
     * Cutting needs both copy and delete to be enabled for the same annotations.
     */
    fun isCutEnabled(): Boolean

    fun isCutEnabled(annotations: List<Annotation>?): Boolean

    fun shouldDisplayPlayAudioButton(): Boolean

    fun shouldDisplayRecordAudioButton(): Boolean

    fun enterAudioPlaybackMode()

    fun enterAudioRecordingMode()

    /** Records for undo that the annotation was moved from one z-index to another. */
    fun recordAnnotationZIndexEdit(annotation: Annotation, fromZIndex: Int, toZIndex: Int)

    /** Shows for a moment where the edited annotation is drawn among the others of the page. */
    fun showEditedAnnotationPositionOnThePage(pageIndex: Int)

    /** Starts recording the changes to the selected annotations as one undoable edit. */
    fun startRecording()

    /**
     * Ends what startRecording began.
     */
    fun stopRecording()
}
