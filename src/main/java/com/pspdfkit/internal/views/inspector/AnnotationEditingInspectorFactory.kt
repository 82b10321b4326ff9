package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Builds the inspector of the selected annotations in the editing mode. Its pickers change the annotations through
 * the appliers ([FontSetter], [ThicknessSetter], ...), which reach the fragment through [controller].
 */
class AnnotationEditingInspectorFactory(public override val controller: AnnotationEditingController) : AnnotationInspectorFactoryBase(controller) {
    private var zIndexPicker: ZIndexInspectorView? = null

    /**
     * The z-order buttons of the annotation when its configuration enables z-order editing: each move reorders it
     * among its page's annotations, and [ZIndexPickerObserver] records the move for undo.
     */
    fun createZIndexPicker(annotation: Annotation): ZIndexInspectorView? {
        val provider = controller.fragment.document?.annotationProvider ?: return null
        val picker = createZIndexPicker(annotationConfiguration.get(annotation.type, AnnotationConfiguration::class.java)) { _, move ->
            val zIndex = provider.getZIndex(annotation)
            val target = when (move) {
                ZIndexInspectorView.Move.TO_BACK -> 0
                ZIndexInspectorView.Move.BACKWARD -> zIndex - 1
                ZIndexInspectorView.Move.FORWARD -> zIndex + 1
                ZIndexInspectorView.Move.TO_FRONT -> provider.getAnnotations(annotation.pageIndex).size - 1
            }
            provider.moveAnnotationAsync(annotation, target)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ZIndexPickerObserver(this, annotation, zIndex, provider))
        }
        zIndexPicker = picker
        checkZIndexReorderingButtonsEnabled(annotation)
        return picker
    }

    /** Leaves enabled only the moves the annotation's place allows: none backward at the back, none forward at the front. */
    fun checkZIndexReorderingButtonsEnabled(annotation: Annotation) {
        val picker = zIndexPicker ?: return
        val provider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = provider.getZIndex(annotation)
        picker.setMovesEnabled(backward = zIndex > 0, forward = zIndex < provider.getAnnotations(annotation.pageIndex).size - 1)
    }
}
