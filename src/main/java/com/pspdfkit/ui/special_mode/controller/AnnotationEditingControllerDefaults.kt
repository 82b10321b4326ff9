/*
 * Gives each convenience method of AnnotationEditingController a body built from the selection
 * list and the controller's list-taking methods. A controller that uses these only has to supply
 * currentlySelectedAnnotations, the plural delete and save, and the checks that take a list. Every
 * function reads the selection again on each call.
 */
package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.annotations.Annotation

/** What an [AnnotationEditingController] does for a single annotation or the whole selection, from its other methods. */
object AnnotationEditingControllerDefaults {
    @JvmStatic
    fun deleteCurrentlySelectedAnnotation(controller: AnnotationEditingController) = controller.deleteCurrentlySelectedAnnotations()

    @JvmStatic
    fun saveCurrentlySelectedAnnotation(controller: AnnotationEditingController) = controller.saveCurrentlySelectedAnnotations()

    @JvmStatic
    fun isDeleteEnabled(controller: AnnotationEditingController) = controller.isDeleteEnabled(controller.currentlySelectedAnnotations)

    @JvmStatic
    fun isCopyEnabled(controller: AnnotationEditingController) = controller.isCopyEnabled(controller.currentlySelectedAnnotations)

    /** Cutting is copying and deleting. */
    @JvmStatic
    fun isCutEnabled(controller: AnnotationEditingController, annotations: List<Annotation>?) =
        controller.isCopyEnabled(annotations) && controller.isDeleteEnabled(annotations)

    /**
     * This goes through the two-argument overload, so a controller whose isCopyEnabled or
     * isDeleteEnabled for a list changes also changes this result.
     */
    @JvmStatic
    fun isCutEnabled(controller: AnnotationEditingController) = isCutEnabled(controller, controller.currentlySelectedAnnotations)

    @JvmStatic
    fun hasCurrentlySelectedAnnotations(controller: AnnotationEditingController) = controller.currentlySelectedAnnotations.isNotEmpty()

    /**
     * With the selection [a, b] this gives a; with an empty selection it gives null.
     */
    @JvmStatic
    fun getCurrentlySelectedAnnotation(controller: AnnotationEditingController): Annotation? = controller.currentlySelectedAnnotations.firstOrNull()

    /**
     * singleOrNull gives null both for an empty selection and for [a, b], so null does not mean
     * that nothing is selected.
     */
    @JvmStatic
    fun getCurrentSingleSelectedAnnotation(controller: AnnotationEditingController): Annotation? = controller.currentlySelectedAnnotations.singleOrNull()
}
