package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet

/**
 * Shared limits and formatting for measurement scale input; the formatter is a single shared
 * DecimalFormat instance.
 */
internal object MeasurementToolsConstants {
    const val minimumScaleValue = 0.00001f
    const val magnifierZoomAmount = 2f

    // We format it with # (instead of 0) so that it doesn't show redundant decimal zeros.
    private val scaleUiFormatter = DecimalFormat("#.#####").apply {
        // HALF_UP rounds 0.123455 to 0.12346 instead of the default HALF_EVEN result.
        roundingMode = RoundingMode.HALF_UP
    }
    const val scaleUiDecimalPlaces = 5

    // There's a minimum_scale_value = 0.00001f. That means we'll have 5 digits at most after the decimal separator.
    const val scaleUiMaxDigits = 50

    /**
     * Only these annotation types carry measurement results that a scale change must refresh.
     */
    val measurementAnnotationTypes = EnumSet.of(AnnotationType.LINE, AnnotationType.POLYLINE, AnnotationType.POLYGON, AnnotationType.CIRCLE, AnnotationType.SQUARE)

    @JvmStatic
    fun formatScaleUiTextField(value: Float): String = scaleUiFormatter.format(value)
}
