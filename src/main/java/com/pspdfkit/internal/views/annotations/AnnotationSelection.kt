/*
 * Works on the layout that shows the selected annotation views: it changes the PDF rects that the
 * layout hands out for those views, then asks the layout to lay out and redraw. Touch handling
 * first calls getEditModeFromTouch and then passes each move to
 * editAnnotationWithMotionEventOrMoveDelta. A resize begins with a call whose delta is zero and
 * lasts until hideGuides clears the start state. Handles are switched on or off only in
 * updateHandles, which runs whenever editing, the lock, the selection or the layout changes.
 * Writing mode and the selection rectangle are separate states, each started and ended by its own
 * pair of calls.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

/**
 * Edits the selection shown in an [AnnotationSelectionLayout]: moves it, resizes it by its handles
 * (in PDF points, within the page), puts the text of a selected free text into writing mode, and draws
 * the rectangle that selects several annotations.
 */
internal class AnnotationSelection(
    private var selectionView: AnnotationSelectionLayout,
    private var configuration: PdfConfiguration,
    private var themeConfiguration: AnnotationThemeConfiguration,
) : AnnotationSelectionController {

    /** Until editing is enabled (the selected views are ready), touches don't change the selection. */
    var isEditingEnabled = false
        set(value) {
            field = value
            // The handles depend on this flag, so they are updated whenever it changes.
            updateHandles()
        }

    var isSelectionLocked = false
        private set

    /**
     * Only tryEnterWritingMode reads this lock; moving and resizing ignore it.
     */
    private var isSelectionLockedContents = false

    /**
     * When null, touch points are used as they are.
     */
    private var measurementSnappingHandler: MeasurementSnappingHandler? = null

    /** The view whose text is being written in, or null. */
    private var writingView: FreeTextAnnotationView? = null

    /** Where the resized selection and its views stood, and where the finger was (in PDF points), when the handle was taken. */
    private var scaleStartRect: RectF? = null
    /**
     * Copies of each view's rect at the start of a resize, matched to the views by order.
     */
    private var scaleStartPageRects: List<RectF> = emptyList()
    private var scaleStartPoint = PointF()

    /**
     * Non-null while a selection rectangle is being drawn; it holds the rectangle's fixed corner.
     */
    private var rectangleSelectionStart: PointF? = null

    /** Moving needs a selection without text markups, which stay on their text. */
    val isDraggingEnabled: Boolean
        get() = selectionView.childCount > 0 &&
            (0 until selectionView.childCount).none { selectionView.getSelectedAnnotationView(it)?.annotation is TextMarkupAnnotation }

    val isWritingModeActive: Boolean
        get() = writingView != null

    fun setSelectedViews(vararg annotationViews: AnnotationView<*>) {
        // A new selection starts outside writing mode.
        writingView = null
        selectionView.setSelectedViews(annotationViews.toList())
        updateHandles()
    }

    /** The layout was replaced by a new one (the old one is still being removed). */
    fun setNewLayout(selectionView: AnnotationSelectionLayout) {
        this.selectionView = selectionView
        updateHandles()
    }

    fun applyTheme(configuration: PdfConfiguration, themeConfiguration: AnnotationThemeConfiguration) {
        this.configuration = configuration
        this.themeConfiguration = themeConfiguration
        // The configuration is stored as well, so a later selection rectangle is themed with the
        // current one.
        selectionView.applyTheme(configuration, themeConfiguration)
    }

    fun setMeasurementSnappingHandler(measurementSnappingHandler: MeasurementSnappingHandler?) {
        this.measurementSnappingHandler = measurementSnappingHandler
    }

    fun setSelectionLocked(locked: Boolean) {
        isSelectionLocked = locked
        updateHandles()
    }

    fun setSelectionLockedContents(lockedContents: Boolean) {
        isSelectionLockedContents = lockedContents
    }

    /** Handles are offered for a single resizable annotation that may be edited. */
    private fun updateHandles() {
        val single = selectionView.getSelectedAnnotationView(0)?.annotation
        // One view only: with several views, or none, the handles are off. For example, a single
        // resizable annotation gets handles while editing is enabled and the selection is
        // unlocked, and selecting a second annotation turns them off.
        selectionView.handlesEnabled = isEditingEnabled && !isSelectionLocked && selectionView.childCount == 1 && single?.isResizable == true
    }

    /** What a touch at the event does: takes a handle, moves the selection, or nothing (null). */
    fun getEditModeFromTouch(event: MotionEvent): EditMode? {
        if (isSelectionLocked) return null
        // Handles are checked before the selection body, so a handle lying over the selected area
        // takes the touch.
        selectionView.getScaleHandleAt(event.x, event.y)?.let { return EditMode(EditModeHandle(it)) }
        // Dragging also requires the touch to hit the selection rectangle.
        return if (isDraggingEnabled && selectionView.isSelectionRectangleHit(event)) EditMode.drag() else null
    }

    /**
     * Moves the selection by the delta in PDF points, or with a handle resizes it by the finger's movement since the
     * resize began. A call without delta starts a resize and changes nothing; nothing changes while editing is not enabled.
     */
    fun editAnnotationWithMotionEventOrMoveDelta(editMode: EditMode, event: MotionEvent?, dx: Float, dy: Float) {
        if (!isEditingEnabled) return
        val handle = editMode.editModeHandle.scaleHandle
        // No handle means the edit mode is a drag.
        if (handle == null) {
            move(dx, dy)
        } else if (event != null) {
            // A zero delta, or no start state yet (for example after hideGuides), records the
            // selection, copies of the views' rects and the finger's point as the resize start;
            // the copies keep later in-place changes from altering the start.
            if (dx == 0f && dy == 0f || scaleStartRect == null) {
                scaleStartRect = selectionView.getSelectionPdfRect()
                scaleStartPageRects = selectionView.selectedPageRects().map { RectF(it) }
                // The finger was where it is less this step's movement.
                scaleStartPoint = pdfPoint(event).apply { offset(-dx, -dy) }
            }
            // The zero-delta call only records the start, so a resize begins without changing
            // anything.
            if (dx != 0f || dy != 0f) scale(handle, event)
        }
        // Runs after a move or a resize, and also when nothing changed, such as when there is no
        // event.
        selectionView.requestLayout()
        selectionView.invalidate()
    }

    /**
     * The size, in PDF points, of the page that the layout shows.
     */
    private fun pageSize() = selectionView.pageLayout.state.let { it.document.getPageSize(it.pageIndex) }

    private fun move(dx: Float, dy: Float) {
        val union = selectionView.getSelectionPdfRect() ?: return
        val pageSize = pageSize()
        // The selection stays on its page.
        val clampedDx = dx.coerceAtLeast(-union.left).coerceAtMost(pageSize.width - union.right)
        val clampedDy = dy.coerceAtLeast(-union.bottom).coerceAtMost(pageSize.height - union.top)
        // Only the rects that selectedPageRects hands out are offset, and nothing else is written,
        // so the move reaches the views through these rects.
        for (rect in selectionView.selectedPageRects()) {
            rect.offset(clampedDx, clampedDy)
        }
    }

    /** The event's point in PDF points, snapped for measurements. */
    private fun pdfPoint(event: MotionEvent): PointF {
        // Snapping happens in view coordinates, before the inverse matrix takes the point to PDF
        // points.
        val viewPoint = measurementSnappingHandler?.snapViewPoint(PointF(event.x, event.y)) ?: PointF(event.x, event.y)
        val inverse = Matrix().also { selectionView.pdfToViewMatrix().invert(it) }
        val point = floatArrayOf(viewPoint.x, viewPoint.y).also { inverse.mapPoints(it) }
        return PointF(point[0], point[1])
    }

    /** Moves the edges of the handle by the finger's movement since the resize began, within the page. */
    private fun scale(handle: EditModeHandle.ScaleHandle, event: MotionEvent) {
        val start = scaleStartRect ?: return
        val point = pdfPoint(event)
        val pageSize = pageSize()
        // Each moved edge is shifted by the finger's total movement since the start and kept on
        // the page.
        val x = { edge: Float -> (edge + point.x - scaleStartPoint.x).coerceIn(0f, pageSize.width) }
        val y = { edge: Float -> (edge + point.y - scaleStartPoint.y).coerceIn(0f, pageSize.height) }
        val target = RectF(start)
        // Each edge stays at least MIN_SIZE_PT away from the opposite start edge. Example: with a
        // start from left 100 to right 200, dragging the right handle 150 points to the left gives
        // x 50, which is raised to 108, so the selection ends up 8 wide.
        if (handle.left) target.left = minOf(x(start.left), start.right - MIN_SIZE_PT)
        if (handle.right) target.right = maxOf(x(start.right), start.left + MIN_SIZE_PT)
        // PDF top is the larger y, so top is kept above bottom plus the minimum, and bottom is
        // kept below top minus it.
        if (handle.top) target.top = maxOf(y(start.top), start.bottom + MIN_SIZE_PT)
        if (handle.bottom) target.bottom = minOf(y(start.bottom), start.top - MIN_SIZE_PT)
        val scaleX = target.width() / start.width()
        // Height is top minus bottom for the same reason; RectF.height(), which is bottom minus
        // top, would be negative here.
        val scaleY = (target.top - target.bottom) / (start.top - start.bottom)
        // Each view's start rect is mapped by the same scale and offset that take the start union
        // onto the target, so a view halfway across the union ends up halfway across the new one.
        // zip pairs views with start rects by position and stops at the shorter list.
        selectionView.selectedPageRects().zip(scaleStartPageRects).forEach { (rect, startRect) ->
            val sorted = AnnotationSelectionLayout.sortedPdfRect(startRect)
            rect.set(
                target.left + (sorted.left - start.left) * scaleX,
                target.bottom + (sorted.top - start.bottom) * scaleY,
                target.left + (sorted.right - start.left) * scaleX,
                target.bottom + (sorted.bottom - start.bottom) * scaleY,
            )
        }
    }

    /** Puts a single selected free text into writing mode; false when there is none or its text is locked. */
    fun tryEnterWritingMode(): Boolean {
        // Being in writing mode already counts as success, even if the lock has changed since.
        if (writingView != null) return true
        // Writing needs editing enabled, unlocked contents and exactly one selected view.
        if (!isEditingEnabled || isSelectionLockedContents || selectionView.childCount != 1) return false
        val freeTextView = when (val view = selectionView.getSelectedAnnotationView(0)) {
            is ScalableFreeTextAnnotationView -> view.asFreeTextAnnotationView()
            is FreeTextAnnotationView -> view
            else -> null
        } ?: return false
        writingView = freeTextView
        val view = freeTextView.asView()
        // Focus comes first, because the input method shows the keyboard for the focused view.
        view.requestFocus()
        KeyboardUtils.showKeyboard(view)
        return true
    }

    fun exitWritingMode() {
        val view = writingView?.asView() ?: return
        // Cleared before focus is removed, so isWritingModeActive is already false when the focus
        // change happens.
        writingView = null
        view.clearFocus()
        KeyboardUtils.hideKeyboard(view)
    }

    fun setTouchedHandle(editModeHandle: EditModeHandle) {
        // The layout draws the handle being dragged; for a drag without a handle it gets null.
        selectionView.touchedHandle = editModeHandle.scaleHandle
    }

    fun hideTouchedHandle(hide: Boolean) {
        selectionView.touchedHandleHidden = hide
    }

    fun showAngularHelperLines() {
        selectionView.guidesVisible = true
    }

    fun hideGuides() {
        selectionView.guidesVisible = false
        // Clearing the start state ends the resize, so the next handle drag records a fresh start.
        scaleStartRect = null
    }

    fun refresh() {
        updateHandles()
        selectionView.requestLayout()
        selectionView.invalidate()
    }

    fun isInRectangleSelectionMode() = rectangleSelectionStart != null

    /** Starts the rectangle that selects the annotations it touches, at the point in PDF points. */
    fun startRectangleSelectionMode(pdfPoint: PointF, themeConfiguration: AnnotationThemeConfiguration) {
        // Copied, so later changes to the caller's point don't move the fixed corner.
        rectangleSelectionStart = PointF(pdfPoint.x, pdfPoint.y)
        selectionView.applyTheme(configuration, themeConfiguration)
        // The rectangle starts at the touch point with no size.
        selectionView.selectionRectangle = RectF(pdfPoint.x, pdfPoint.y, pdfPoint.x, pdfPoint.y)
    }

    fun stretchRectangleSelectionTo(pdfPoint: PointF) {
        // Ignored unless a rectangle has been started.
        val start = rectangleSelectionStart ?: return
        // The start stays fixed and the current point becomes the opposite corner; the rect passes
        // through sortedPdfRect before it is shown.
        selectionView.selectionRectangle = AnnotationSelectionLayout.sortedPdfRect(RectF(start.x, start.y, pdfPoint.x, pdfPoint.y))
    }

    /** Selects the annotations that the rectangle touches and removes the rectangle. */
    fun finishRectangleSelectionMode() {
        val rectangle = selectionView.selectionRectangle
        // The state is cleared before anything is selected, so the rectangle disappears even when
        // it touches no annotation.
        rectangleSelectionStart = null
        selectionView.selectionRectangle = null
        // Without a started rectangle there is nothing to select.
        if (rectangle == null) return
        val pageEditor = selectionView.pageLayout.pageEditor
        pageEditor.setSelectedAnnotations(pageEditor.getTouchedAnnotationsForRectangle(rectangle))
    }

    private companion object {
        /** The smallest width or height a handle leaves, in PDF points. */
        const val MIN_SIZE_PT = 8f
    }
}
