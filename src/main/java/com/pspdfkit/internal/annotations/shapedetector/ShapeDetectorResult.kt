package com.pspdfkit.internal.annotations.shapedetector

/** The shape recognised in ink and how well the ink matches it, from 0 to 100. */
internal data class ShapeDetectorResult(
    val templateIdentifier: ShapeTemplateIdentifier,
    val matchConfidence: Float,
)
