/*
 * A view that paints a list of ink annotations itself. Their strokes are mapped from PDF points to
 * view pixels with a matrix copied from the caller. Setting the annotations or the matrix
 * invalidates the view, and each onDraw rebuilds every line's path from its points.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.pspdfkit.annotations.InkAnnotation

/** Draws the ink annotations that are being erased, taken out of the page image meanwhile. */
internal class ErasedInkView(context: Context) : View(context) {
    /**
     * Round caps and joins keep thick strokes smooth where lines turn or end.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val pdfToViewMatrix = Matrix()

    var annotations: List<InkAnnotation> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    fun setPdfToViewMatrix(matrix: Matrix) {
        pdfToViewMatrix.set(matrix)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        for (annotation in annotations) {
            paint.color = annotation.color
            // Setting the color also sets the alpha, so the alpha is then scaled by the
            // annotation's own alpha. For example, color alpha 255 with annotation alpha 0.5 gives
            // Math.round(127.5) = 128.
            paint.alpha = Math.round(Color.alpha(annotation.color) * annotation.alpha)
            // mapRadius turns the PDF line width into view pixels at the current zoom.
            paint.strokeWidth = pdfToViewMatrix.mapRadius(annotation.lineWidth)
            for (line in annotation.lines) {
                val path = Path()
                line.forEachIndexed { i, point ->
                    val mapped = floatArrayOf(point.x, point.y).also { pdfToViewMatrix.mapPoints(it) }
                    // The first point starts the path and each later point extends it, so each
                    // line is drawn as one connected stroke.
                    if (i == 0) path.moveTo(mapped[0], mapped[1]) else path.lineTo(mapped[0], mapped[1])
                }
                canvas.drawPath(path, paint)
            }
        }
    }
}
