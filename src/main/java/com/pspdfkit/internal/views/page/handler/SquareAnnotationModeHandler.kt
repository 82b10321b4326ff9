/*
 * Supplies the square tool to the drag-to-draw shape base. It reports the tool and page-mode type,
 * and builds the drawn shape as a square-type simple shape in the creation handler's current
 * style.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Draws square annotations in the box of the drag. */
internal class SquareAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape>(handler, toolVariant) {

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.SQUARE

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.SQUARE_ANNOTATIONS

    /**
     * Besides starting a drawing, this is also called when the variant's style changes
     * mid-drawing, so it must always read the handler's style afresh.
     */
    override fun createNewDrawnShape() = SimpleAnnotationShape(
        SimpleShape(handler.color, handler.fillColor, handler.thickness, handler.alpha, handler.borderStylePreset, SimpleShape.Type.SQUARE),
    )
}
