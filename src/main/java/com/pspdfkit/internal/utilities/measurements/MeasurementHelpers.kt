package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitFrom
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.internal.core.scaleToNativeMeasurementScale
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.toArrayList
import kotlin.math.abs

/**
 * Get [MeasurementLabelValue] from measurement properties, view points and transformation matrice.
 */
internal fun viewPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    zoomScale: Float,
    viewPoints: List<PointF>,
    viewPointsToPdfPointsTransformationMatrix: Matrix
): MeasurementLabelValue? {
    // With no points there is nothing to measure, so the result is null rather than a zero label.
    if (viewPoints.isEmpty()) return null

    // View points are mapped back to PDF page coordinates with the zoom removed. This way the
    // scale applies to page distances, not screen pixels.
    val pdfPoints = viewPoints.map {
        TransformationUtils.getUnscaledViewPointAsPdfPoint(it, viewPointsToPdfPointsTransformationMatrix, zoomScale)
    }

    return pdfPointsToMeasurementLabelValue(measurementProperties, pdfPoints)
}

/**
 * Get [MeasurementLabelValue] from measurement properties and PDF points.
 */
internal fun pdfPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pdfPoints: List<PointF>
): MeasurementLabelValue? {
    if (pdfPoints.isEmpty()) return null

    val scale = measurementProperties.scale
    val scalePdfPoints = pdfPoints.toArrayList()
    val nativeTargetScale = scaleToNativeMeasurementScale(scale)

    // Do the calculations.
    val value: Double = when (measurementProperties.mode) {
        MeasurementMode.DISTANCE,
        MeasurementMode.PERIMETER -> NativeMeasurementCalculator.getMeasurementDistance(scalePdfPoints, nativeTargetScale)
        MeasurementMode.AREA -> NativeMeasurementCalculator.getMeasurementArea(scalePdfPoints, nativeTargetScale)
    }

    // Fall back to zero if the calculation produced NaN.
    val validValue = if (value.isNaN()) 0.0 else value
    val valueAsFloat = validValue.toFloat()
    return MeasurementLabelValue(Formatter.format(measurementProperties, valueAsFloat), valueAsFloat)
}

/**
 * Get [MeasurementLabelValue] from measurement properties and pdfPointCircleSize based measures.
 * This might be pdf point circle size, or square width and height.
 *
 * @param measurementProperties the measurement properties.
 * @param firstValue First pdf point size based value.
 * @param secondValue Second pdf point size based value.
 *
 * @return [MeasurementLabelValue] the measurement label value.
 */
internal fun circleSizeToAreaLabelValue(
    measurementProperties: MeasurementProperties,
    firstValue: Float,
    secondValue: Float
): MeasurementLabelValue {
    // Do the calculations.
    val scale = measurementProperties.scale
    // Negative sizes, which can come from a box dragged in the reverse direction, are made
    // positive so the area is never negative.
    val value = NativeMeasurementCalculator.getMeasurementCircularArea(
        abs(firstValue.toDouble()),
        abs(secondValue.toDouble()),
        scaleToNativeMeasurementScale(scale)
    )

    val valueAsFloat = value.toFloat()
    return MeasurementLabelValue(Formatter.format(measurementProperties, valueAsFloat), valueAsFloat)
}

// Scale related helpers
/**
 * Returns a new [Scale] from the [sourceScale] with a new valueFrom ([newValueFrom]).
 */
internal fun createScaleWithNewValueFrom(newValueFrom: Float, sourceScale: Scale): Scale {
    return Scale(newValueFrom, sourceScale.unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

/**
 * Returns a new [Scale] from the [sourceScale] with a new valueTo ([newValueTo]).
 */
internal fun createScaleWithNewValueTo(newValueTo: Float, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, newValueTo, sourceScale.unitTo)
}

/**
 * Returns a new [Scale] from the [sourceScale] with a new unitFrom ([unitFrom]).
 */
internal fun createScaleWithNewUnitFrom(unitFrom: UnitFrom, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

/**
 * Returns a new [Scale] from the [sourceScale] with a new unitTo ([unitTo]).
 */
internal fun createScaleWithNewUnitTo(unitTo: UnitTo, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, sourceScale.valueTo, unitTo)
}

// MeasurementMode related helpers.
/**
 * Gets a [MeasurementMode] from an [AnnotationType].
 */
internal fun getMeasurementModeFromAnnotationType(annotationType: AnnotationType): MeasurementMode? {
    return when (annotationType) {
        AnnotationType.LINE -> MeasurementMode.DISTANCE
        AnnotationType.POLYLINE -> MeasurementMode.PERIMETER
        AnnotationType.POLYGON,
        AnnotationType.CIRCLE,
        AnnotationType.SQUARE -> MeasurementMode.AREA
        else -> null
    }
}

/**
 * It returns a string with the unit of the scale and a superscript two if the [MeasurementMode] is [MeasurementMode.AREA].
 */
internal fun getUnitString(mode: MeasurementMode, toUnit: UnitTo): String =
    when (mode) {
        // A thin space separates the number from the unit. In area mode a superscript two is
        // added, for example " ft²".
        MeasurementMode.AREA -> "\u2009$toUnit²"
        else -> "\u2009$toUnit"
    }

/**
 * Returns a true for annotations which need special measurement value calculations, based on their bounding box.
 */
internal fun isMeasurementValueBasedOnBoundingBox(annotationType: AnnotationType): Boolean {
    // Square and circle areas are worked out from their bounding-box size rather than from a list
    // of points.
    return annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE
}
