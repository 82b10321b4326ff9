package com.pspdfkit.annotations.measurements

/** A scale and a precision, as picked together in the measurement inspector. */
data class ScaleAndPrecision(val scale: Scale, val precision: MeasurementPrecision)
