/*
 * Extends the drag-to-draw shape base so that a shape in progress follows style changes for its
 * tool variant. It registers as a listener for creation-mode settings in onEnterMode, and
 * unregisters before each of exit, recycle and mode change hands over to the base. On a matching
 * settings change, it replaces the shape being drawn with a new shape from createNewDrawnShape,
 * carrying over that shape's points and progress, and redraws.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * A shape tool that follows the style set for its variant while a shape is drawn: when the style
 * changes, the shape being drawn is drawn anew in it.
 */
internal abstract class VariantAwareBaseShapeAnnotationModeHandler<T : AnnotationShape<*>>(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BaseShapeAnnotationModeHandler<T>(handler, toolVariant), AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    override fun onEnterMode(specialModeView: SpecialModeView) {
        super.onEnterMode(specialModeView)
        // Registering after the base has entered means pageLayout is bound before any settings
        // change can arrive.
        handler.annotationEventDispatcher.addOnAnnotationCreationModeSettingsChangeListener(this)
    }

    override fun onExitMode(): Boolean {
        // Each way out unregisters first, so no settings change reaches a handler that has left
        // its mode.
        handler.annotationEventDispatcher.removeOnAnnotationCreationModeSettingsChangeListener(this)
        return super.onExitMode()
    }

    override fun onRecycleMode(): Boolean {
        handler.annotationEventDispatcher.removeOnAnnotationCreationModeSettingsChangeListener(this)
        return super.onRecycleMode()
    }

    override fun onChangeMode(): Boolean {
        handler.annotationEventDispatcher.removeOnAnnotationCreationModeSettingsChangeListener(this)
        return super.onChangeMode()
    }

    override fun onAnnotationCreationModeSettingsChange(controller: AnnotationCreationController) {
        // Changes to another variant of the tool leave this drawing untouched.
        if (controller.activeAnnotationToolVariant != annotationToolVariant) return
        // With no shape in progress, there is nothing to redraw. The next shape will pick up the
        // new style when it is created.
        val shape = currentlyDrawnShape ?: return
        currentlyDrawnShape = createNewDrawnShape().also {
            // The new shape gets the current zoom and matrix, so it draws at the same place and
            // scale as the one it replaces.
            it.setCurrentPageScaleAndMatrix(pageLayout.zoomScale, pageLayout.getPdfToViewTransformation(null))
            it.drawingProgress = shape.drawingProgress
            // Copying the progress and points lets the user carry on the same drag in the new
            // style.
            it.points = shape.points
        }
        pageLayout.specialModeView.updateView()
    }
}
