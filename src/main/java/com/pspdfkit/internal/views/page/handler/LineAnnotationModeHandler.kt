/*
 * Supplies the line tool's identity, its straight-line guides and a new LineAnnotationShape for
 * each drawing to VariantAwareBaseShapeAnnotationModeHandler, together with the handler and tool
 * variant it is built with.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Draws line annotations, with guides for straight lines. */
internal class LineAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : VariantAwareBaseShapeAnnotationModeHandler<LineAnnotationShape>(handler, toolVariant) {

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.LINE

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.LINE_ANNOTATIONS

    override fun drawExtendedGuideLines(startPoint: android.graphics.PointF?, endPoint: android.graphics.PointF?) {
        // Guides are drawn only once both ends are known.
        if (startPoint != null && endPoint != null) {
            angularGuides.drawGuides(startPoint, endPoint)
        }
    }

    /**
     * Each new shape takes the handler's colour, fill, thickness, alpha, border style preset and
     * line ends as they are at the moment it is created.
     */
    override fun createNewDrawnShape() = LineAnnotationShape(
        LineShape(handler.color, handler.fillColor, handler.thickness, handler.alpha, handler.borderStylePreset, handler.lineEnds),
    )
}
