/*
 * Creates two-point line shapes that either measure distance or, when the tool is
 * MEASUREMENT_SCALE_CALIBRATION, act as a calibration line. The calibration flag is fixed at
 * construction and decides several behaviours: dragging past page bounds, selecting the created
 * annotation right away, the line color, the measurement scale used, and the shape class returned.
 * Calibration shapes create their annotations through LineAnnotation's calibration factory instead
 * of a plain line.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.util.TypedValue
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class MeasurementDistanceAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    override val annotationTool: AnnotationTool,
) : BaseShapeAnnotationModeHandler<LineAnnotationShape>(handler, toolVariant) {

    /**
     * Derived once from the constructor's tool, so a handler is either a distance tool or a
     * calibration tool for its whole life.
     */
    private val isCalibration = annotationTool == AnnotationTool.MEASUREMENT_SCALE_CALIBRATION

    /**
     * Only the calibration line may be dragged outside the page bounds.
     */
    override fun allowOutOfPageBoundsDragOperation(): Boolean {
        return isCalibration
    }

    override fun drawExtendedGuideLines(
        startPoint: PointF?,
        endPoint: PointF?,
    ) {
        // Angle guides need both ends; while either point is still null no guides are drawn.
        if (startPoint != null && endPoint != null) {
            angularGuides.drawGuides(startPoint, endPoint)
        }
    }

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.LINE_ANNOTATIONS

    /**
     * A calibration line is selected as soon as it is created; plain distance lines are not.
     */
    override fun shouldSelectCreatedAnnotationImmediately(): Boolean {
        return isCalibration
    }

    override fun createNewDrawnShape(): LineAnnotationShape {
        return LineAnnotationShape(
            LineShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
                handler.lineEnds,
            ).apply {
                // In calibration mode the theme's colorPrimary replaces the handler's color, and
                // the library's default measurement configuration is used instead of the handler's
                // current scale and precision.
                if (isCalibration) {
                    color =
                        TypedValue().run {
                            // resolveAttribute fills this TypedValue and resolves references, and
                            // its data field is then used as the color value.
                            handler.context.theme.resolveAttribute(R.attr.colorPrimary, this, true)
                            data
                        }
                    val configuration = MeasurementValueConfiguration.defaultConfiguration()
                    measurementProperties =
                        MeasurementProperties(
                            configuration.scale,
                            configuration.precision,
                            MeasurementMode.DISTANCE,
                            handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
                        )
                    // apply is inline, so this return exits createNewDrawnShape itself, skipping
                    // the outer LineAnnotationShape constructor and the normal measurement setup
                    // below.
                    return CalibrationLineAnnotationShape(this)
                }

                val measurementValueConfiguration = handler.measurementValueConfiguration
                measurementProperties =
                    MeasurementProperties(
                        measurementValueConfiguration.scale,
                        measurementValueConfiguration.precision,
                        MeasurementMode.DISTANCE,
                        handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit,
                    )
            },
        )
    }

    /**
     * Wraps an already configured LineShape so that committing the drawing yields a calibration
     * line annotation with the same start and end points.
     */
    class CalibrationLineAnnotationShape(
        shape: LineShape,
    ) : LineAnnotationShape(shape) {

        override fun createLineAnnotation(
            pageIndex: Int,
            start: PointF,
            end: PointF,
        ): LineAnnotation {
            return LineAnnotation.createCalibrationLineAnnotation(pageIndex, start, end)
        }
    }
}
