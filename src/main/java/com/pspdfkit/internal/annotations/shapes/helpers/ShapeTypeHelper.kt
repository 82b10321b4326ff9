/*
 * Classifies annotation types and tools by membership in fixed sets: each `when` returns true only
 * for the values it lists, and its else branch returns false for all others.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal val AnnotationType.isBaseLineAnnotation get() = when (this) {
    AnnotationType.POLYLINE,
    AnnotationType.POLYGON,
    AnnotationType.LINE -> true
    else -> false
}

/**
 * A measurement tool added to AnnotationTool gets false here until it is listed below.
 */
internal fun AnnotationTool.isMeasurementTool() = when (this) {
    AnnotationTool.MEASUREMENT_PERIMETER,
    AnnotationTool.MEASUREMENT_DISTANCE,
    AnnotationTool.MEASUREMENT_AREA_RECT,
    AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
    AnnotationTool.MEASUREMENT_AREA_POLYGON -> true
    else -> false
}
