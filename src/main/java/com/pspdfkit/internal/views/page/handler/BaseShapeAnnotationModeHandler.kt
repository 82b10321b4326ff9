/*
 * A down sets both the start and end to the touch and creates a new shape. Moves update the end,
 * pass both points to the shape in unzoomed pixels, and let subclasses draw guides and show the
 * magnifier. A lift long enough maps the two points to PDF points and adds the shape's annotation
 * with the tool's defaults. Start, end, shape and guides are cleared after every lift or cancel,
 * and on exit, recycle and mode change, so each drag starts from nothing. Subclasses choose the
 * shape, whether the drag may leave the page, whether the result is selected, and which guides are
 * drawn.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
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
 * Creates an annotation of two points by dragging: a line from where the finger went down to where it
 * is lifted, or a shape in their box. The shape is drawn while dragging; a drag shorter than the touch
 * slop makes nothing.
 */
internal abstract class BaseShapeAnnotationModeHandler<T : AnnotationShape<*>>(
    protected val handler: AnnotationCreationSpecialModeHandler,
    private val toolVariant: AnnotationToolVariant,
) : AnnotationPageModeHandler {

    protected lateinit var pageLayout: PageLayout
    protected var pageIndex = 0
    /**
     * Guides that subclasses may set while dragging. They are drawn over the shape and cleared
     * with it.
     */
    protected val angularGuides = AngularGuides(handler.context)
    protected var currentlyDrawnShape: T? = null

    private val pdfToViewMatrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Null outside a drag. A move or lift with no start is ignored and not consumed.
     */
    private var startPoint: PointF? = null
    private var endPoint: PointF? = null

    override val annotationToolVariant: AnnotationToolVariant
        get() = toolVariant

    /** The shape drawn for a new drag, in the current style. */
    protected abstract fun createNewDrawnShape(): T

    /** Whether the drag may leave the page. */
    protected open fun allowOutOfPageBoundsDragOperation() = false

    /** Guides drawn while dragging from the start to the end point (view pixels). */
    protected open fun drawExtendedGuideLines(startPoint: PointF?, endPoint: PointF?) = Unit

    /** Whether the new annotation is selected once it is added. */
    protected open fun shouldSelectCreatedAnnotationImmediately() = false

    /** Whether the page is magnified under the finger while a measurement is drawn. */
    protected open fun shouldShowMagnifier() = annotationTool.isMeasurementTool()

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

    /**
     * A mode change drops a drag in progress. The result tells whether there was one.
     */
    override fun onChangeMode() = clearShape()

    private fun clearShape(): Boolean {
        val hadShape = currentlyDrawnShape != null
        currentlyDrawnShape = null
        startPoint = null
        endPoint = null
        angularGuides.clear()
        return hadShape
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clamped before the action is known, so the start, move and lift points obey the same
        // bounds.
        val point = clamp(PointF(event.x, event.y))
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startPoint = point
                endPoint = point
                // Each drag gets a new shape, given the current zoom and matrix before its first
                // points.
                currentlyDrawnShape = createNewDrawnShape().also {
                    it.setCurrentPageScaleAndMatrix(pageLayout.zoomScale, pdfToViewMatrix)
                    it.drawingProgress = Shape.DrawingProgress.IN_PROGRESS
                }
                // Start and end are equal here, so the shape begins at a single point.
                updateShapePoints()
            }
            MotionEvent.ACTION_MOVE -> {
                if (startPoint == null) return false
                endPoint = point
                updateShapePoints()
                // Guides follow the latest points. The base class draws none.
                drawExtendedGuideLines(startPoint, endPoint)
                if (shouldShowMagnifier()) {
                    pageLayout.parentView.magnifierManager?.show(point.x + pageLayout.left - pageLayout.parentView.scrollX, point.y + pageLayout.top - pageLayout.parentView.scrollY)
                }
            }
            MotionEvent.ACTION_UP -> {
                val start = startPoint ?: return false
                // The lift point becomes the end, so the result matches where the finger left even
                // without a final move.
                endPoint = point
                updateShapePoints()
                currentlyDrawnShape?.drawingProgress = Shape.DrawingProgress.DONE
                dismissMagnifierForMeasurementAnnotations()
                // Compared in pixels against 8 dp. With 2 pixels per dp, a 12-pixel drag (under
                // 16) makes no annotation.
                if (hypot(point.x - start.x, point.y - start.y) >= ViewUtils.dpToPx(handler.context, MIN_DRAG_DP)) {
                    // View points are passed, not the shape's unzoomed points. createAnnotation
                    // maps them to PDF points.
                    createAnnotation(listOf(start, point))
                }
                // Cleared whether or not an annotation was made.
                clearShape()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancel never makes an annotation.
                dismissMagnifierForMeasurementAnnotations()
                clearShape()
            }
            else -> return false
        }
        pageLayout.specialModeView.updateView()
        return true
    }

    /** A point of the drag, kept on the page unless the drag may leave it. */
    private fun clamp(point: PointF): PointF {
        // Subclasses that allow it get the raw point, which may be negative or past the page's
        // size.
        if (allowOutOfPageBoundsDragOperation()) return point
        return PointF(point.x.coerceIn(0f, pageLayout.width.toFloat()), point.y.coerceIn(0f, pageLayout.height.toFloat()))
    }

    private fun updateShapePoints() {
        val start = startPoint ?: return
        val end = endPoint ?: return
        val zoom = pageLayout.zoomScale
        // Divided by the zoom. At zoom 1.5, a point at (300, 150) is given as (200, 100).
        currentlyDrawnShape?.points = listOf(PointF(start.x / zoom, start.y / zoom), PointF(end.x / zoom, end.y / zoom))
    }

    /** The annotation of the drawn shape, for the view points, is added to the page. */
    private fun createAnnotation(viewPoints: List<PointF>) {
        val shape = currentlyDrawnShape ?: return
        // Each view point is mapped through the page's current PDF-to-view transform into PDF
        // points.
        val pdfPoints = viewPoints.map { TransformationUtils.convertViewPointToPdfPoint(PointF(it.x, it.y), pageLayout.getPdfToViewTransformation(null)) }
        // If the shape gives no annotation, nothing is added.
        val annotation = shape.createAnnotation(pageIndex, pdfPoints) ?: return
        handler.applyAnnotationDefaults(annotation)
        // The subclass decides whether the new annotation is selected after it is added.
        handler.fragment.addAnnotationToPage(annotation, shouldSelectCreatedAnnotationImmediately())
    }

    override fun onDraw(canvas: Canvas) {
        currentlyDrawnShape?.draw(canvas, paint, fillPaint)
        // Guides are drawn after the shape, so they sit on top of it.
        angularGuides.draw(canvas)
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        // The copy serves the next drag's shape. A shape in progress is updated at once.
        this.pdfToViewMatrix.set(pdfToViewMatrix)
        currentlyDrawnShape?.setCurrentPageScaleAndMatrix(pageLayout.zoomScale, pdfToViewMatrix)
    }

    private companion object {
        /** The shortest drag that makes an annotation. */
        const val MIN_DRAG_DP = 8f
    }
}
