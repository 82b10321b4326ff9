@file:JvmName("ShapeTransformer")

package com.pspdfkit.internal.annotations.shapedetector

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

/**
 * Returns null for any template other than the line and simple-shape kinds, so callers must treat
 * null as "keep the ink annotation unchanged".
 */
fun transformInkAnnotation(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): ShapeAnnotation? =
    when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.LINE,
        ShapeTemplateIdentifier.LINE_ARROW_START,
        ShapeTemplateIdentifier.LINE_ARROW_END,
        -> transformLine(annotation, shapeTemplateIdentifier)
        ShapeTemplateIdentifier.RECTANGLE,
        ShapeTemplateIdentifier.CIRCLE,
        -> transformSimpleShape(annotation, shapeTemplateIdentifier)
        else -> null
    }

private fun transformLine(inkAnnotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): LineAnnotation? {
    if (inkAnnotation.lines.isEmpty()) {
        return null
    }

    // A line with an arrow needs at least 2 strokes; a plain line is a single stroke.
    val canHaveArrow = inkAnnotation.lines.size >= 2
    // Arrow templates drawn with a single stroke fall through to the plain-line branch below,
    // which accepts one stroke and yields a line without arrow ends.
    val hasOpenArrowEnd = canHaveArrow && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_END
    val hasOpenArrowStart = canHaveArrow && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_START

    // first() and last() below would throw on an empty stroke, so empty first or last strokes are
    // rejected here.
    if (inkAnnotation.lines.first().isEmpty() || inkAnnotation.lines.last().isEmpty()) {
        return null
    }

    var (startPoint, endPoint) = Pair(inkAnnotation.lines.first().first(), inkAnnotation.lines.last().last())

    if (!hasOpenArrowEnd && !hasOpenArrowStart) {
        // Make sure this is a single line stroke annotation
        if (inkAnnotation.lines.size != 1) {
            return null
        }
    } else {
        // The line itself is taken from the first stroke for an arrow end, or from the last stroke for an arrow start.
        val strokeWithArrow = if (hasOpenArrowEnd) inkAnnotation.lines.first() else inkAnnotation.lines.last()

        // A one-point stroke would give a zero-length line, so the arrow shaft needs at least two
        // points.
        if (strokeWithArrow.size < 2) {
            return null
        }

        startPoint = strokeWithArrow.first()
        endPoint = strokeWithArrow.last()
    }

    val lineAnnotation = LineAnnotation(inkAnnotation.pageIndex, startPoint, endPoint)

    if (hasOpenArrowEnd) {
        // Only arrow templates set line ends; a plain line keeps the LineAnnotation defaults.
        lineAnnotation.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
    } else if (hasOpenArrowStart) {
        lineAnnotation.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
    }

    return lineAnnotation
}

private fun transformSimpleShape(inkAnnotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): ShapeAnnotation? {
    // All shapes are simple and created by one stroke only,
    // so if user draw more strokes it's not our shape.
    if (inkAnnotation.lines.size != 1) {
        return null
    }

    // firstOrNull is always non-null here because the size check above guarantees one stroke; the
    // null check only guards the point count.
    val annotationPoints = inkAnnotation.lines.firstOrNull()
    // The stroke needs at least 2 points.
    if (annotationPoints == null || annotationPoints.size < 2) {
        return null
    }

    return when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.RECTANGLE -> {
            // The shape takes the ink bounding box, so the drawn stroke's exact path is discarded
            // and only its extent is kept.
            SquareAnnotation(inkAnnotation.pageIndex, inkAnnotation.boundingBox)
        }
        ShapeTemplateIdentifier.CIRCLE -> {
            CircleAnnotation(inkAnnotation.pageIndex, inkAnnotation.boundingBox)
        }
        else -> {
            null
        }
    }
}
