package com.pspdfkit.annotations.measurements

/** A second unit that a measurement is also shown in, with its own precision (two decimals if null). */
data class SecondaryMeasurementUnit(val unit: Scale.UnitTo, val precision: MeasurementPrecision?)
