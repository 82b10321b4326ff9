/*
 * Touches build a list of view-pixel points: each down adds one, and each move drags the last one.
 * After every handled event, the shape's points are rewritten from that list divided by the zoom,
 * and the page view is redrawn. A gesture detector sees every event first and catches the double
 * tap. The double tap merges near-duplicate points and, if at least two remain, maps them to PDF
 * points and asks the shape for an annotation. That annotation gets the tool's defaults and is
 * added to the page. The shape, the points and the copied page matrix live in this object and are
 * cleared on exit, recycle and mode change.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import com.pspdfkit.internal.annotations.shapes.Shape
import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.hypot

/**
 * Creates an annotation of many points: each touch places a point (which follows the finger until it
 * is lifted), and a double tap finishes the shape, which then becomes the annotation.
 */
internal abstract class BasePolygonAnnotationModeHandler<T : AnnotationShape<*>>(
    protected val handler: AnnotationCreationSpecialModeHandler,
    private val toolVariant: AnnotationToolVariant,
) : AnnotationPageModeHandler {

    /**
     * Set in onEnterMode. Touch, draw or finish calls before entry would hit the uninitialized
     * property.
     */
    protected lateinit var pageLayout: PageLayout
    protected var pageIndex = 0
    protected var currentlyDrawnShape: T? = null

    /**
     * Copy of the latest page matrix, so a shape created on a later down starts with the current
     * transform.
     */
    private val pdfToViewMatrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** The placed points, in the page's pixels. */
    private val viewPoints = ArrayList<PointF>()
    private val gestureDetector = GestureDetectorCompat(handler.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent) = this@BasePolygonAnnotationModeHandler.onDoubleTap(e.x, e.y)
    })

    override val annotationToolVariant: AnnotationToolVariant
        get() = toolVariant

    /** The shape drawn for a new annotation, in the current style. */
    protected abstract fun getNewShapeInstance(): T

    /** Finishes the shape once it has two points at least (a shape that needs more makes nothing); whether it did. */
    protected open fun onDoubleTap(x: Float, y: Float): Boolean {
        // Counts merged points, so taps landing on the same spot count once. If there are too few,
        // false is returned and the shape stays as it is.
        if (distinctPoints().size < MIN_POINTS) return false
        finishShapeDrawing()
        return true
    }

    protected open fun dismissMagnifierForMeasurementAnnotations() {
        pageLayout.parentView.magnifierManager?.dismiss()
    }

    override fun onEnterMode(specialModeView: SpecialModeView) {
        pageLayout = specialModeView.parentView
        pageIndex = pageLayout.state.pageIndex
        handler.onEnterAnnotationCreationMode(this)
    }

    override fun onExitMode(): Boolean {
        handler.onExitAnnotationCreationMode(this)
        return clearShape()
    }

    override fun onRecycleMode(): Boolean {
        handler.onRecycleAnnotationCreationMode(this)
        return clearShape()
    }

    override fun onChangeMode() = clearShape()

    /**
     * Returns whether a shape was in progress, which the exit, recycle and change callbacks pass
     * on as their result.
     */
    private fun clearShape(): Boolean {
        val hadShape = currentlyDrawnShape != null
        currentlyDrawnShape = null
        viewPoints.clear()
        return hadShape
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If the detector handled the event and no shape is left (the double tap just finished
        // it), the event is consumed without adding a point. With a shape still in progress, the
        // event goes on to be handled as a point.
        if (gestureDetector.onTouchEvent(event) && currentlyDrawnShape == null) {
            pageLayout.specialModeView.updateView()
            return true
        }
        // Clamped to the page view, so a finger off the page places its point on the edge. For
        // example, x = -20 on a 1000-pixel-wide page becomes 0.
        val point = PointF(event.x.coerceIn(0f, pageLayout.width.toFloat()), event.y.coerceIn(0f, pageLayout.height.toFloat()))
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The first down creates the shape with the current zoom and matrix. Later downs
                // reuse it and only add points.
                val shape = currentlyDrawnShape ?: getNewShapeInstance().also {
                    it.setCurrentPageScaleAndMatrix(pageLayout.zoomScale, pdfToViewMatrix)
                    currentlyDrawnShape = it
                }
                shape.drawingProgress = Shape.DrawingProgress.IN_PROGRESS
                viewPoints.add(point)
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no point placed yet is ignored and not consumed.
                if (viewPoints.isEmpty()) return false
                viewPoints[viewPoints.lastIndex] = point
                if (annotationTool.isMeasurementTool()) {
                    // The magnifier takes parent-view coordinates: the page's offset is added and
                    // the parent's scroll subtracted.
                    pageLayout.parentView.magnifierManager?.show(point.x + pageLayout.left - pageLayout.parentView.scrollX, point.y + pageLayout.top - pageLayout.parentView.scrollY)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting marks the shape done but keeps it and its points. The next down sets it
                // back in progress and adds to it.
                currentlyDrawnShape?.drawingProgress = Shape.DrawingProgress.DONE
                dismissMagnifierForMeasurementAnnotations()
            }
            else -> return false
        }
        // Runs for down, move, lift and cancel alike, so the drawn shape always matches the list.
        updateShapePoints()
        pageLayout.specialModeView.updateView()
        return true
    }

    /** The placed points without those put twice in one place (as by a double tap). */
    private fun distinctPoints(): List<PointF> {
        // 8 dp in pixels, so the merge distance is the same physical length on any screen density.
        val slop = ViewUtils.dpToPx(handler.context, SAME_POINT_DP)
        // Each point is compared only with the last point kept, so only consecutive close points
        // merge. For example, A, A' near A, B, A keeps A, B, A.
        return viewPoints.fold(ArrayList()) { points, point ->
            if (points.isEmpty() || hypot(points.last().x - point.x, points.last().y - point.y) > slop) points.add(point)
            points
        }
    }

    private fun updateShapePoints() {
        val zoom = pageLayout.zoomScale
        // The shape gets unzoomed pixels. At zoom 2, a point at (400, 300) becomes (200, 150).
        currentlyDrawnShape?.points = viewPoints.map { PointF(it.x / zoom, it.y / zoom) }
    }

    /** The shape becomes an annotation on the page, and drawing starts anew. */
    protected fun finishShapeDrawing() {
        val shape = currentlyDrawnShape ?: return
        // The matrix is read at finishing time, so the PDF points match the page as currently
        // shown.
        val matrix = pageLayout.getPdfToViewTransformation(null)
        val pdfPoints = distinctPoints().map { TransformationUtils.convertViewPointToPdfPoint(PointF(it.x, it.y), matrix) }
        // If the shape gives no annotation, nothing is added, but the drawing is still cleared
        // below.
        shape.createAnnotation(pageIndex, pdfPoints)?.let { annotation ->
            handler.applyAnnotationDefaults(annotation)
            handler.fragment.addAnnotationToPage(annotation, false)
        }
        // Clearing means the next down starts a new shape.
        clearShape()
        pageLayout.specialModeView.updateView()
    }

    override fun onDraw(canvas: Canvas) {
        currentlyDrawnShape?.draw(canvas, paint, fillPaint)
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        // The copy serves shapes created later. A shape in progress is updated at once.
        this.pdfToViewMatrix.set(pdfToViewMatrix)
        currentlyDrawnShape?.setCurrentPageScaleAndMatrix(pageLayout.zoomScale, pdfToViewMatrix)
    }

    private companion object {
        /**
         * The fewest merged points a double tap will finish.
         */
        const val MIN_POINTS = 2
        /** Points closer than this are one point. */
        const val SAME_POINT_DP = 8f
    }
}
