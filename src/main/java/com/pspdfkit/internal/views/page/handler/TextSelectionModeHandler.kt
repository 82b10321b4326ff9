/*
 * Draws the current text selection of a page and drops it on a tap that misses it. The selection's
 * rects are kept in PDF points. Each is copied, sorted and mapped through the last matrix given to
 * onPageViewUpdated, both when drawing and when testing a tap, so the two always agree.
 * setTextSelection swaps the selection and redraws through the special-mode view bound in
 * onEnterMode.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.datastructures.TextSelection
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler
import com.pspdfkit.internal.views.page.SpecialModeView

/** Shows the text selected on the page; a tap beside it drops the selection. */
internal class TextSelectionModeHandler(
    private var textSelection: TextSelection?,
    private val textSelectionSpecialModeHandler: TextSelectionSpecialModeHandler,
) : PageModeHandler {

    private var specialModeView: SpecialModeView? = null
    /**
     * Holds a copy of the latest page transform. Until the first update it is the identity matrix.
     */
    private val pdfToViewMatrix = Matrix()
    private val paint = Paint().apply { color = SELECTION_COLOR }

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.TEXT_SELECTION

    fun setTextSelection(textSelection: TextSelection?) {
        this.textSelection = textSelection
        // Before onEnterMode no view is bound, so the new selection is only stored and drawn on
        // the next redraw.
        specialModeView?.updateView()
    }

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
    }

    override fun onExitMode() = textSelection != null

    override fun onRecycleMode() = textSelection != null

    override fun onChangeMode() = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The down event is claimed so that the up event follows. Every other action, including
        // moves, is left unconsumed.
        if (event.actionMasked != MotionEvent.ACTION_UP) return event.actionMasked == MotionEvent.ACTION_DOWN
        // Without a selection, a tap is not consumed.
        val selection = textSelection ?: return false
        // A tap counts as on the selection if it falls in any one of its rects, mapped to view
        // pixels.
        val onSelection = selection.textRects.any { rect -> viewRect(rect).contains(event.x, event.y) }
        if (!onSelection) {
            textSelectionSpecialModeHandler.onTextSelectionDropped(selection)
        }
        return true
    }

    /**
     * The copy leaves the selection's own rects unchanged. Sorting first puts top above bottom in
     * value, so that contains and drawRect see a positive height.
     */
    private fun viewRect(pdfRect: RectF) = RectF(pdfRect).also { it.sort(); pdfToViewMatrix.mapRect(it) }

    override fun onDraw(canvas: Canvas) {
        textSelection?.textRects?.forEach { canvas.drawRect(viewRect(it), paint) }
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        this.pdfToViewMatrix.set(pdfToViewMatrix)
    }

    private companion object {
        /**
         * Alpha 80 of 255 makes the fill about 31 % opaque, so the text under it stays readable.
         */
        val SELECTION_COLOR = Color.argb(80, 33, 150, 243)
    }
}
