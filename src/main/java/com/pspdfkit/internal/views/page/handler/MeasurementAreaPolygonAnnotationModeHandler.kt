/*
 * Builds the in-progress shape for area measurements drawn as freeform polygons, while the
 * inherited polygon handler drives the point-by-point drawing. Each new shape takes the creation
 * handler's current color, fill, thickness, alpha and border style, plus measurement properties in
 * AREA mode. When the magnifier is dismissed, the measurement label is also switched on or off
 * depending on whether drawing has finished.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.Shape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class MeasurementAreaPolygonAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : BasePolygonAnnotationModeHandler<PolygonAnnotationShape>(handler, toolVariant) {

    /**
     * After the base dismissal, the area label is shown only when the shape's drawing progress is
     * anything other than IN_PROGRESS, so it stays hidden while points are still being added; with
     * no shape being drawn nothing happens.
     */
    override fun dismissMagnifierForMeasurementAnnotations() {
        super.dismissMagnifierForMeasurementAnnotations()
        currentlyDrawnShape?.showMeasurementText(currentlyDrawnShape?.drawingProgress != Shape.DrawingProgress.IN_PROGRESS)
    }

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.MEASUREMENT_AREA_POLYGON

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYGON_ANNOTATIONS

    /**
     * Called for each new shape, so style and scale changes made on the handler between shapes are
     * picked up by the next one.
     */
    override fun getNewShapeInstance(): PolygonAnnotationShape =
        PolygonAnnotationShape(
            PolygonShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
            ).apply {
                // Scale and precision come from the handler's current measurement configuration;
                // the secondary unit is null when the fragment has no document.
                val measurementValueConfiguration = handler.measurementValueConfiguration
                measurementProperties =
                    MeasurementProperties(
                        measurementValueConfiguration.scale,
                        measurementValueConfiguration.precision,
                        MeasurementMode.AREA,
                        handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
                    )
            },
        )
}
