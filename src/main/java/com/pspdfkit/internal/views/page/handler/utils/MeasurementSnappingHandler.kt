/*
 * Snaps view points to nearby measurement vertices. At construction it collects, in PDF points,
 * the vertices of every measurement line, polyline and polygon on the page. snapViewPoint maps
 * them through the stored PDF-to-view matrix and returns the nearest one within a 10 dp reach, or
 * the given point. The reach is measured in screen pixels, so it stays the same at any zoom.
 * Callers pass each new matrix to updateSnappingThreshold.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.ViewUtils
import kotlin.math.hypot

/**
 * Snaps points dragged on a page to the vertices of the page's measurement lines and shapes that lie
 * within a few pixels, so measurements can be joined exactly.
 */
internal class MeasurementSnappingHandler(
    context: Context,
    pageIndex: Int,
    document: InternalPdfDocument,
    pdfToViewMatrix: Matrix,
) {
    /**
     * The reach in pixels is fixed at construction. On a density-2 screen, 10 dp becomes 20 px.
     */
    private val thresholdPx = ViewUtils.dpToPx(context, SNAPPING_THRESHOLD_DP)
    /**
     * A copy, so later changes to the caller's matrix have no effect until it is passed in again.
     */
    private val pdfToViewMatrix = Matrix(pdfToViewMatrix)

    /** The vertices of the page's measurements, in PDF points. */
    private val snappingPoints: List<PointF> = document.annotationProvider.getAnnotations(pageIndex)
        .filter { it.isMeasurement }
        .flatMap { annotation ->
            when (annotation) {
                is LineAnnotation -> annotation.points.let { listOf(it.first, it.second) }
                is PolylineAnnotation -> annotation.points
                is PolygonAnnotation -> annotation.points
                else -> emptyList()
            }
        }

    /** The page was moved or zoomed. */
    fun updateSnappingThreshold(pdfToViewMatrix: Matrix) {
        // Only the matrix changes. The pixel reach stays as computed at construction.
        this.pdfToViewMatrix.set(pdfToViewMatrix)
    }

    /** The closest vertex within reach of the view point, in view coordinates, or the point itself. */
    fun snapViewPoint(viewPoint: PointF): PointF =
        snappingPoints
            .map { point -> floatArrayOf(point.x, point.y).also { pdfToViewMatrix.mapPoints(it) }.let { PointF(it[0], it[1]) } }
            .filter { hypot(it.x - viewPoint.x, it.y - viewPoint.y) <= thresholdPx }
            .minByOrNull { hypot(it.x - viewPoint.x, it.y - viewPoint.y) } ?: viewPoint

    private companion object {
        const val SNAPPING_THRESHOLD_DP = 10f
    }
}
