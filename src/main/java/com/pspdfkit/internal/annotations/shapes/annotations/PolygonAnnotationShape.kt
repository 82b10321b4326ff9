/*
 * Turns a finished polygon shape into a polygon annotation over all its PDF points, and returns
 * null for fewer than three, since two points enclose no area.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.internal.annotations.shapes.PolygonShape

/** Makes a polygon annotation through the points; it needs three at least. */
internal class PolygonAnnotationShape(shape: PolygonShape) : AnnotationShape<PolygonShape>(shape) {
    override fun createAnnotationForPoints(pageIndex: Int, pdfPoints: List<PointF>): Annotation? =
        if (pdfPoints.size < 3) null else PolygonAnnotation(pageIndex, pdfPoints)
}
