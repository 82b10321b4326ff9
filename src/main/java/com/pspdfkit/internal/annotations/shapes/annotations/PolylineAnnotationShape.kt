/*
 * Turns a finished polyline shape into a polyline annotation through all its PDF points, with the
 * shape's line ends; one point or none gives null.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.internal.annotations.shapes.PolylineShape

/** Makes a polyline annotation through the points. */
internal class PolylineAnnotationShape(shape: PolylineShape) : AnnotationShape<PolylineShape>(shape) {
    override fun createAnnotationForPoints(pageIndex: Int, pdfPoints: List<PointF>): Annotation? {
        if (pdfPoints.size < 2) return null
        return PolylineAnnotation(pageIndex, pdfPoints).apply {
            // A null end in the shape's pair throws here.
            setLineEnds(shape.lineEnds.first!!, shape.lineEnds.second!!)
        }
    }
}
