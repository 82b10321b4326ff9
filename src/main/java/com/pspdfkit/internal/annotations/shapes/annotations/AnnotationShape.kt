/*
 * Wraps a line-based shape and forwards the Shape interface to it, so it draws exactly as the
 * shape does. When the shape is done, createAnnotation lets the subclass build the annotation from
 * PDF points. It then copies the colours, width, alpha and border preset, and for a measurement
 * stores the scale and precision in the annotation's properties.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.annotations.shapes.BaseLineShape
import com.pspdfkit.internal.annotations.shapes.Shape

/**
 * A shape drawn while an annotation is created, which makes the annotation when it is done: the
 * annotation gets the shape's points (in PDF points), its style and, for a measurement, its scale and
 * precision (its label is made when it is added to the page).
 */
internal abstract class AnnotationShape<S : BaseLineShape>(val shape: S) : Shape by shape {

    /** The shape's points, in unscaled view coordinates. */
    var points: List<PointF>
        get() = shape.points
        set(value) = shape.setPoints(value)

    fun showMeasurementText(show: Boolean) = shape.setShowMeasurementText(show)

    /** The annotation on the page for the shape's points in PDF points; null when they are too few. */
    fun createAnnotation(pageIndex: Int, pdfPoints: List<PointF>): Annotation? =
        createAnnotationForPoints(pageIndex, pdfPoints)?.also { applyStyle(it) }

    /**
     * Subclasses set only the geometry and the line ends; the style is added afterwards by
     * applyStyle, and only to a non-null result.
     */
    protected abstract fun createAnnotationForPoints(pageIndex: Int, pdfPoints: List<PointF>): Annotation?

    private fun applyStyle(annotation: Annotation) {
        annotation.color = shape.color
        annotation.fillColor = shape.fillColor
        annotation.borderWidth = shape.strokeWidth
        annotation.alpha = shape.alpha
        // The border style, effect, intensity and dash array all come from one preset, so the
        // annotation matches what was drawn.
        shape.borderStylePreset.let { preset ->
            annotation.borderStyle = preset.borderStyle
            annotation.borderEffect = preset.borderEffect
            annotation.borderEffectIntensity = preset.borderEffectIntensity
            annotation.setBorderDashArray(preset.dashArray)
        }
        shape.measurementProperties?.let { properties ->
            annotation.internal.properties.put(AnnotationPropertyConstants.MEASUREMENT_SCALE, properties.scale)
            // Precision is stored as its enum ordinal, so the stored number depends on the order
            // of that enum's constants.
            annotation.internal.properties.put(AnnotationPropertyConstants.MEASUREMENT_PRECISION, properties.precision.ordinal)
        }
    }
}
