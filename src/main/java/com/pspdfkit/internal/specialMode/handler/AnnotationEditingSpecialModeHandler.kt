/*
 * Holds the current annotation selection for a PDF fragment and carries out edits on it:
 * selecting, saving, deleting, audio actions and undo recording. selectAnnotationForEditing
 * replaces the shared currentlySelectedAnnotations list, builds a property edit recorder for the
 * new selection, and tells the annotation event dispatcher whether editing mode was entered,
 * changed or exited. Many controller queries delegate to AnnotationEditingControllerDefaults,
 * which is passed this handler. Deletions go through the document's annotation provider inside one
 * compound edit, while z-index edits go to the onEditRecordedListener given to the base class.
 * startRecording and stopRecording do nothing until a selection has created a recorder.
 */
package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.AnnotationZIndexEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingControllerDefaults
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/** The special mode handler for editing the currently selected annotations. */
internal class AnnotationEditingSpecialModeHandler(
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val audioModeManager: AudioModeManager,
    override val fragment: PdfFragment,
    private val documentView: DocumentView,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), AnnotationEditingController {

    /**
     * Keeps reference to the bound [AnnotationInspectorController].
     */
    private var inspectorController: AnnotationInspectorController? = null

    /**
     * The recorder for the annotations that we want to edit.
     * It is created in [selectAnnotationForEditing] for the selected annotations.
     */
    private var recorder: AnnotationPropertyEditRecorder? = null

    /**
     * Set by shouldDisplayPicker when no inspector is bound, or by
     * bindAnnotationInspectorController when it replaces a bound controller. Nothing here resets
     * it, so once true, every later bind dispatches a mode-changed event.
     */
    private var notifyBindAnnotationInspectorController = false
    /**
     * Shared selection that selectAnnotationForEditing clears and refills; the audio, save and
     * delete methods and the default helpers all read it.
     */
    override val currentlySelectedAnnotations: MutableList<Annotation> = ArrayList()
    override val configuration: PdfConfiguration = fragment.configuration

    override fun getAnnotationManager(): AnnotationManager = annotationEventDispatcher

    /**
     * Leaves the notify flag untouched, so a bind that comes later still announces the mode change
     * if one was requested before.
     */
    override fun unbindAnnotationInspectorController() {
        inspectorController = null
    }

    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        val previousController = inspectorController
        inspectorController = annotationInspectorController

        // If a controller was already bound, or one was requested earlier, dispatch the mode change event.
        if (previousController != null) {
            // Replacing an existing controller turns the flag on for good, so this bind and each
            // later one notify.
            notifyBindAnnotationInspectorController = true
        }

        if (notifyBindAnnotationInspectorController) {
            annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
        }
    }

    /**
     * Returns false while no inspector controller is bound, and in that case marks that a
     * mode-changed event should be sent once one is bound.
     */
    override fun shouldDisplayPicker(): Boolean {
        val controller = inspectorController
        val hasAnnotationInspector =
            if (controller != null) {
                controller.hasAnnotationInspector()
            } else {
                // There wasn't controller attached and we don't have an inspector yet. Notify once one gets bound.
                notifyBindAnnotationInspectorController = true
                false
            }
        return hasAnnotationInspector
    }

    override fun showAnnotationEditor(annotation: Annotation) =
        annotationEditorController.showAnnotationEditor(annotation, false)

    override fun deleteCurrentlySelectedAnnotation() =
        AnnotationEditingControllerDefaults.deleteCurrentlySelectedAnnotation(this)

    override fun deleteCurrentlySelectedAnnotations() {
        deleteAnnotations(currentlySelectedAnnotations)
    }

    /**
     * Delete the annotations and log the analytics event.
     */
    fun deleteAnnotations(annotations: List<Annotation>) {
        // An empty list or a missing internal document does nothing, and a null document from the
        // view also returns early.
        if (annotations.isNotEmpty() && fragment.internalDocument != null) {
            val document = documentView.document ?: return
            val provider: AnnotationProviderImpl = document.annotationProvider

            // Use a compound edit, so that we can undo deleting multiple annotations at once.
            provider.createCompoundEditForAction {
                // Filter out annotations that can't be deleted.
                val annotationsToDelete = annotations.filter { isDeleteEnabled(it) }

                // Annotations rejected by isDeleteEnabled are skipped silently: deleting three
                // annotations where one is locked removes two and sends two analytics events, all
                // undoable as one step.
                for (annotation in annotationsToDelete) {
                    // Remove annotation from the page and update.
                    provider.removeAnnotationFromPage(annotation)
                    Modules.getAnalytics().event("delete_annotation").addAnnotationData(annotation).send()
                }
            }
        }
    }

    override fun toggleAnnotationInspector() {
        inspectorController?.toggleAnnotationInspector(true)
    }

    override fun saveCurrentlySelectedAnnotation() =
        AnnotationEditingControllerDefaults.saveCurrentlySelectedAnnotation(this)

    override fun saveCurrentlySelectedAnnotations() {
        if (fragment.internalDocument == null) {
            return
        }

        // Each annotation is synchronized first so that listeners reached through
        // notifyAnnotationHasChanged see up-to-date native data.
        for (annotation in currentlySelectedAnnotations) {
            // Update the native data of annotations attached to the document before notifying about the change.
            val annotationInternal = annotation.internal
            annotationInternal.synchronizeToNativeObjectIfAttached()
            fragment.notifyAnnotationHasChanged(annotation)
        }
    }

    /**
     * A null list and an empty list both mean the selection is cleared.
     */
    fun selectAnnotationForEditing(annotations: List<Annotation>?) {
        val selectAnnotations = if (annotations.isNullOrEmpty()) null else annotations
        // Must be read before the list is cleared below, because it decides between the entered
        // and changed events.
        val wasInEditingModePreviously = hasCurrentlySelectedAnnotations()

        // Nothing to do if nothing is selected and nothing gets selected, or if the same annotations are already selected.
        if (currentlySelectedAnnotations.isEmpty() && selectAnnotations.isNullOrEmpty() ||
            (annotations != null && annotations.size == currentlySelectedAnnotations.size && currentlySelectedAnnotations.containsAll(annotations))
        ) {
            // Reselecting the same annotations in another order, such as going from [A, B] to [B,
            // A], also returns here, keeping the existing recorder and sending no event.
            return
        }

        currentlySelectedAnnotations.clear()
        if (selectAnnotations == null) {
            // We're not selecting anything, so just clear the selection.
            annotationEventDispatcher.notifyAnnotationEditingModeExited(this)
            // Without a recorder, startRecording and stopRecording become no-ops until the next
            // selection.
            recorder = null
        } else {
            // The recorder covers exactly the new selection and reports its edits to the same
            // listener as the z-index edits.
            recorder = AnnotationPropertyEditRecorder.forAnnotations(selectAnnotations, onEditRecordedListener)
            currentlySelectedAnnotations.addAll(selectAnnotations)
            // Let interested parties know that a new annotation is selected.
            if (wasInEditingModePreviously) {
                annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
            } else {
                annotationEventDispatcher.notifyAnnotationEditingModeEntered(this)
            }
        }
    }

    override fun shouldDisplayPlayAudioButton(): Boolean {
        // Only the first sound annotation counts: for a selection of an ink and a sound
        // annotation, the sound one decides, and any further sound annotations are ignored.
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        return soundAnnotation != null && audioModeManager.canPlay(soundAnnotation)
    }

    override fun shouldDisplayRecordAudioButton(): Boolean {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        return soundAnnotation != null && audioModeManager.canRecord(soundAnnotation)
    }

    override fun enterAudioPlaybackMode() {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        if (soundAnnotation != null) {
            audioModeManager.enterAudioPlaybackMode(soundAnnotation)
        }
    }

    override fun enterAudioRecordingMode() {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        if (soundAnnotation != null) {
            audioModeManager.enterAudioRecordingMode(soundAnnotation)
        }
    }

    override fun isDeleteEnabled(): Boolean = AnnotationEditingControllerDefaults.isDeleteEnabled(this)

    /**
     * Needs copy-paste enabled in the configuration and the clipboard accepting the list; unlike
     * cut, this check does not go through the default helpers.
     */
    override fun isCopyEnabled(annotations: List<Annotation>?): Boolean =
        configuration.isCopyPasteEnabled && Modules.getAnnotationClipboard().canAnnotationsBeCopied(annotations)

    override fun isCutEnabled(annotations: List<Annotation>?): Boolean =
        AnnotationEditingControllerDefaults.isCutEnabled(this, annotations)

    /**
     * A null list gives false, while an empty list gives true because all holds over no elements.
     */
    override fun isDeleteEnabled(annotations: List<Annotation>?): Boolean {
        if (annotations != null) {
            return annotations.all { isDeleteEnabled(it) }
        }
        return false
    }

    /** Annotations with instant comments or locked annotations can't be deleted. */
    private fun isDeleteEnabled(annotation: Annotation): Boolean =
        !annotation.internal.hasInstantComments() && !annotation.isLocked

    override fun isCopyEnabled(): Boolean = AnnotationEditingControllerDefaults.isCopyEnabled(this)

    override fun isCutEnabled(): Boolean = AnnotationEditingControllerDefaults.isCutEnabled(this)

    override fun hasCurrentlySelectedAnnotations(): Boolean =
        AnnotationEditingControllerDefaults.hasCurrentlySelectedAnnotations(this)

    override fun getCurrentlySelectedAnnotation(): Annotation? =
        AnnotationEditingControllerDefaults.getCurrentlySelectedAnnotation(this)

    override fun getCurrentSingleSelectedAnnotation() =
        AnnotationEditingControllerDefaults.getCurrentSingleSelectedAnnotation(this)

    /**
     * Builds an undoable z-index edit keyed by page index and object number and hands it to the
     * listener; the z-order itself is not changed here.
     */
    override fun recordAnnotationZIndexEdit(annotation: Annotation, fromZIndex: Int, toZIndex: Int) {
        onEditRecordedListener.onEditRecorded(
            AnnotationZIndexEdit(annotation.pageIndex, annotation.objectNumber, fromZIndex, toZIndex),
        )
    }

    override fun showEditedAnnotationPositionOnThePage(pageIndex: Int) {
        // Only the page view for pageIndex whose page editor has a selection is used; otherwise
        // nothing happens.
        val presentedPageView: PageLayout? =
            documentView.getChildWithPageIndex(pageIndex)?.takeIf { it.pageEditor.hasSelection() }
        if (presentedPageView != null) {
            // The first selected annotation on that page alone decides whether its overlay
            // rendering is enabled and the selected views are returned.
            val annotation = presentedPageView.pageEditor.selectedAnnotations.first()
            if (presentedPageView.annotationRenderingCoordinator.isAnnotationOverlayEnabled(annotation)) {
                presentedPageView.pageEditor.returnSelectedAnnotationViewsTemporarily()
            }
        }
    }

    /**
     * Yields Unit when no recorder exists, that is before any selection or after the selection was
     * cleared.
     */
    override fun startRecording() = recorder?.startRecording() ?: Unit
    override fun stopRecording() = recorder?.stopRecording() ?: Unit
}
