/*
 * Supplies the polygon tool to the shared point-by-point drawing base. It reports which tool and
 * page-mode type it stands for, and builds each new shape from the creation handler's current
 * stroke color, fill color, thickness, alpha and border style.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Draws polygon annotations point by point. */
internal class PolygonAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolygonAnnotationShape>(handler, toolVariant) {

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.POLYGON

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYGON_ANNOTATIONS

    /**
     * Each call builds a fresh shape from the handler's style as it is at that moment. Unlike the
     * polyline shape, no line ends are passed.
     */
    override fun getNewShapeInstance() = PolygonAnnotationShape(
        PolygonShape(handler.color, handler.fillColor, handler.thickness, handler.alpha, handler.borderStylePreset),
    )
}
