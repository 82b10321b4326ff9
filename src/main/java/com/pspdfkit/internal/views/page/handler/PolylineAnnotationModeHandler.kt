/*
 * Supplies the polyline tool to the same point-by-point drawing base as the polygon tool. It
 * reports the tool and page-mode type, and builds each new shape from the creation handler's
 * current style, including its line ends.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Draws polyline annotations point by point. */
internal class PolylineAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolylineAnnotationShape>(handler, toolVariant) {

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.POLYLINE

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYLINE_ANNOTATIONS

    /**
     * Each call reads the handler's style afresh. The line ends are the only style value that the
     * polygon shape does not also take.
     */
    override fun getNewShapeInstance() = PolylineAnnotationShape(
        PolylineShape(handler.color, handler.fillColor, handler.thickness, handler.alpha, handler.borderStylePreset, handler.lineEnds),
    )
}
