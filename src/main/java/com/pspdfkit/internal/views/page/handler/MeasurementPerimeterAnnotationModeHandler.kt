/*
 * Creates shapes for perimeter measurements, drawn as open polylines through the inherited polygon
 * drawing flow. Each new shape copies the creation handler's style, including line ends, and
 * carries measurement properties in PERIMETER mode. A double tap anywhere ends the current shape.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class MeasurementPerimeterAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolylineAnnotationShape>(handler, toolVariant) {

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.MEASUREMENT_PERIMETER

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYLINE_ANNOTATIONS

    /**
     * The tap position is ignored; finishShapeDrawing is called and the event is always reported
     * as consumed.
     */
    override fun onDoubleTap(
        x: Float,
        y: Float,
    ): Boolean {
        finishShapeDrawing()
        return true
    }

    /**
     * Unlike the area polygon handler, line ends are passed along here, since the shape stays an
     * open polyline.
     */
    override fun getNewShapeInstance(): PolylineAnnotationShape {
        return PolylineAnnotationShape(
            PolylineShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
                handler.lineEnds,
            ).apply {
                val measurementValueConfiguration = handler.measurementValueConfiguration
                measurementProperties =
                    MeasurementProperties(
                        measurementValueConfiguration.scale,
                        measurementValueConfiguration.precision,
                        MeasurementMode.PERIMETER,
                        handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
                    )
            },
        )
    }
}
