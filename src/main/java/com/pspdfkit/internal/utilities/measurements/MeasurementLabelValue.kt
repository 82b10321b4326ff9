/*
 * Pairs a formatted measurement label with the raw number it shows.
 */
package com.pspdfkit.internal.utilities.measurements

data class MeasurementLabelValue(
    val label: String,
    val value: Float
)
