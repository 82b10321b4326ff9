/*
 * Builds a line annotation from the first and last PDF points and copies both line ends from the
 * shape; fewer than two points give null.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.internal.annotations.shapes.LineShape

/** Makes a line annotation from its first to its last point. */
internal open class LineAnnotationShape(shape: LineShape) : AnnotationShape<LineShape>(shape) {

    /**
     * Overridable, so a subclass can return another LineAnnotation for the same two points.
     */
    protected open fun createLineAnnotation(pageIndex: Int, start: PointF, end: PointF): LineAnnotation = LineAnnotation(pageIndex, start, end)

    override fun createAnnotationForPoints(pageIndex: Int, pdfPoints: List<PointF>): Annotation? {
        if (pdfPoints.size < 2) return null
        return createLineAnnotation(pageIndex, pdfPoints.first(), pdfPoints.last()).apply {
            // Both line ends must be non-null; a null one throws here.
            setLineEnds(shape.lineEnds.first!!, shape.lineEnds.second!!)
        }
    }
}
