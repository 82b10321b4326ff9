package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit

/** What a measurement label is computed and formatted from. */
internal data class MeasurementProperties(
    val scale: Scale,
    val precision: MeasurementPrecision,
    val mode: MeasurementMode,
    val secondaryUnit: SecondaryMeasurementUnit? = null,
)
