package com.pspdfkit.annotations.measurements

/** The measurement an annotation holds: its scale and precision, and the label that shows its value. */
data class MeasurementInfo(val scale: Scale, val precision: MeasurementPrecision, val label: String?)
