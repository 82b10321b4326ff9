/*
 * Keeps a snapshot of each ink annotation's lines from touch down, so that on lift it can tell
 * which inks the eraser actually changed. Touch down takes the page's ink annotations out of page
 * rendering and shows them in the overlay. Each touch event then cuts their lines in place around
 * the finger. Lift, cancel, exit, recycle or a tool change all end in finishErasing, which commits
 * the changes and puts the inks back into page rendering. onPageViewUpdated must supply the matrix
 * before touches arrive, because erase converts both the point and the radius with it. onEnterMode
 * must run first to set pageLayout.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewGroup
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.internal.annotations.shapes.helpers.eraseLines
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.internal.views.page.handler.utils.ErasedInkView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Erases ink under the finger. While erasing, the page's ink annotations are taken out of the page
 * image and drawn by [erasedInkView] as they are erased; when the finger is lifted their new lines are
 * written in one undoable edit (an ink left without lines is removed).
 */
internal class EraserAnnotationModeHandler(
    private val handler: AnnotationCreationSpecialModeHandler,
    private val eraserPaint: Paint,
    private val erasedInkView: ErasedInkView,
) : AnnotationPageModeHandler {

    /**
     * Set only in onEnterMode; startErasing reads it, so a touch before entering the mode throws.
     */
    private lateinit var pageLayout: PageLayout
    /**
     * Holds a copy of the latest page transformation; it stays identity until onPageViewUpdated
     * runs.
     */
    private val pdfToViewMatrix = Matrix()
    /**
     * Each erased ink mapped to its lines as they were at touch down; empty between gestures,
     * which makes finishErasing a no-op for edits.
     */
    private var erasing: Map<InkAnnotation, List<List<PointF>>> = emptyMap()
    /**
     * Last touch in view pixels; null outside a gesture, so onDraw draws no eraser circle.
     */
    private var touchPoint: PointF? = null

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.ERASER

    override val annotationToolVariant: AnnotationToolVariant
        get() = AnnotationToolVariant.defaultVariant()

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.ERASER

    override fun onEnterMode(specialModeView: SpecialModeView) {
        pageLayout = specialModeView.parentView
        handler.onEnterAnnotationCreationMode(this)
    }

    override fun onExitMode(): Boolean {
        finishErasing()
        handler.onExitAnnotationCreationMode(this)
        // Requests no redraw; the eraser circle is already gone because finishErasing cleared
        // touchPoint.
        return false
    }

    override fun onRecycleMode(): Boolean {
        finishErasing()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onChangeMode(): Boolean {
        finishErasing()
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN falls through to erase at the touch point as well, and MOVE only erases. Only each
        // event's current position is used, not its batched history points. UP and CANCEL both
        // commit, so a cancelled gesture keeps what it erased. Other actions, such as a second
        // finger, are not consumed.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startErasing()
            MotionEvent.ACTION_MOVE -> Unit
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                erase(event)
                finishErasing()
                return true
            }
            else -> return false
        }
        erase(event)
        return true
    }

    /** The page's ink annotations are taken out of the page image and drawn over it. */
    private fun startErasing() {
        val state = pageLayout.state
        // The snapshot is taken before any erase, so it is the baseline for detecting changes.
        erasing = state.document.annotationProvider.getAnnotations(state.pageIndex)
            .filterIsInstance<InkAnnotation>()
            .associateWith { it.lines }
        erasedInkView.annotations = erasing.keys.toList()
        erasedInkView.setPdfToViewMatrix(pdfToViewMatrix)
        (erasedInkView.parent as? ViewGroup)?.removeView(erasedInkView)
        pageLayout.addView(erasedInkView)
        // Keeps the special mode view, where the eraser circle is drawn, above the newly added ink
        // overlay.
        pageLayout.specialModeView.bringToFront()
        // These inks stop being drawn in the page image, so they are not shown twice while the
        // overlay draws them.
        pageLayout.annotationRenderingCoordinator.disableRenderingForAnnotations(erasing.keys.toList(), null)
    }

    private fun erase(event: MotionEvent) {
        touchPoint = PointF(event.x, event.y)
        val pdfPoint = TransformationUtils.convertViewPointToPdfPoint(PointF(event.x, event.y), pdfToViewMatrix)
        // handler.thickness is the circle radius in view pixels (see onDraw); it is converted so
        // the cut matches the drawn circle at any zoom.
        val radius = TransformationUtils.convertViewSizeToPdfSize(handler.thickness, pdfToViewMatrix)
        for (annotation in erasing.keys) {
            // The ink's own stroke width is passed along with the radius and the PDF point.
            annotation.lines = eraseLines(annotation.lines, annotation.lineWidth, radius, pdfPoint)
        }
        erasedInkView.invalidate()
        // Redraws the special mode view so the eraser circle follows the finger.
        pageLayout.specialModeView.updateView()
    }

    /** The erased lines are written to the document as one edit. */
    private fun finishErasing() {
        touchPoint = null
        // Kotlin != compares the line lists by content, so a gesture that cut nothing leaves that
        // ink out of the edit.
        val erased = erasing.filter { (annotation, lines) -> annotation.lines != lines }
        if (erased.isNotEmpty()) {
            val provider = pageLayout.state.document.annotationProvider
            // All changes of the gesture go into one compound edit, so a single undo restores
            // every ink it touched.
            provider.createCompoundEditForAction {
                for (annotation in erased.keys) {
                    // An ink with no lines left is deleted rather than kept empty.
                    if (annotation.lines.isEmpty()) {
                        provider.removeAnnotationFromPage(annotation)
                    } else {
                        handler.fragment.notifyAnnotationHasChanged(annotation)
                    }
                }
            }
        }
        // Rendering is restored for every snapshotted ink, changed or not. The overlay is removed
        // only in the callback, so it keeps drawing the inks until the page image can again.
        if (erasing.isNotEmpty()) {
            pageLayout.annotationRenderingCoordinator.enableRenderingForAnnotations(erasing.keys.toList()) {
                pageLayout.removeView(erasedInkView)
            }
        }
        // Clearing here makes a second finishErasing, such as onExitMode after a lift, do nothing.
        erasing = emptyMap()
        erasedInkView.annotations = emptyList()
    }

    override fun onDraw(canvas: Canvas) {
        val point = touchPoint ?: return
        // Radius is handler.thickness in view pixels, the same value erase converts to PDF size.
        canvas.drawCircle(point.x, point.y, handler.thickness, eraserPaint)
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        // Copies the values into the handler's own matrix before passing it to the overlay.
        this.pdfToViewMatrix.set(pdfToViewMatrix)
        erasedInkView.setPdfToViewMatrix(pdfToViewMatrix)
    }
}
