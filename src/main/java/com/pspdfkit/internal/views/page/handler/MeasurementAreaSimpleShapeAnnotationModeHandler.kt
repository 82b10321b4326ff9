/*
 * Creates area measurement shapes drawn as ellipses or rectangles, with the outline decided once
 * by the constructor's type. That type selects the reported tool, the page mode handler type and
 * magnifier use, and it is passed into the new SimpleShape. Styling and AREA-mode measurement
 * properties are read from the creation handler each time a shape is created.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class MeasurementAreaSimpleShapeAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    val type: SimpleShape.Type,
) : VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape>(handler, toolVariant) {

    /**
     * Only CIRCLE maps to the ellipse tool; every other SimpleShape.Type is reported as the
     * rectangle tool.
     */
    override val annotationTool: AnnotationTool
        get() =
            if (type == SimpleShape.Type.CIRCLE) {
                AnnotationTool.MEASUREMENT_AREA_ELLIPSE
            } else {
                AnnotationTool.MEASUREMENT_AREA_RECT
            }

    override val pageModeHandlerType: PageModeHandlerType
        get() =
            if (type == SimpleShape.Type.CIRCLE) {
                PageModeHandlerType.CIRCLE_ANNOTATIONS
            } else {
                PageModeHandlerType.SQUARE_ANNOTATIONS
            }

    /**
     * Ellipses never show the magnifier; other types defer to the base class's decision.
     */
    override fun shouldShowMagnifier(): Boolean {
        if (type == SimpleShape.Type.CIRCLE) {
            return false
        } else {
            return super.shouldShowMagnifier()
        }
    }

    /**
     * The same type value is handed to SimpleShape, so the drawn outline always agrees with
     * annotationTool and pageModeHandlerType.
     */
    override fun createNewDrawnShape(): SimpleAnnotationShape {
        return SimpleAnnotationShape(
            SimpleShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
                type,
            ).apply {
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
}
