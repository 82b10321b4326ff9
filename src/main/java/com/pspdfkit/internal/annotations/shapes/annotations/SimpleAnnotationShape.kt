/*
 * Turns a rectangle or ellipse shape into a square or circle annotation whose box spans the first
 * and last PDF points; fewer than two points give null.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.internal.annotations.shapes.SimpleShape

/** Makes a square or circle annotation in the box of the first and the last point. */
internal class SimpleAnnotationShape(shape: SimpleShape) : AnnotationShape<SimpleShape>(shape) {
    override fun createAnnotationForPoints(pageIndex: Int, pdfPoints: List<PointF>): Annotation? {
        if (pdfPoints.size < 2) return null
        val first = pdfPoints.first()
        val last = pdfPoints.last()
        // Top is the larger y: first (10, 50) and last (30, 20) give left 10, top 50, right 30 and
        // bottom 20.
        val box = RectF(minOf(first.x, last.x), maxOf(first.y, last.y), maxOf(first.x, last.x), minOf(first.y, last.y))
        return if (shape.type == SimpleShape.Type.CIRCLE) CircleAnnotation(pageIndex, box) else SquareAnnotation(pageIndex, box)
    }
}
