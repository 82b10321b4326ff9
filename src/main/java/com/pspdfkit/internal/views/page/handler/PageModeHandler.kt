/*
 * Sets the life cycle that every page mode handler follows. onEnterMode comes first; touch events,
 * draws and matrix updates follow, and the mode ends with onExitMode, onRecycleMode or
 * onChangeMode. The Boolean results tell the caller whether to redraw.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import com.pspdfkit.internal.views.page.SpecialModeView

/** What touches on a page do in a special mode, and what the mode draws over the page. */
interface PageModeHandler {
    /**
     * Identifies which kind of page mode this handler provides.
     */
    val pageModeHandlerType: PageModeHandlerType

    /** The mode begins on the page of the special mode view. */
    fun onEnterMode(specialModeView: SpecialModeView)

    /** The mode ends; true when the view must be drawn anew. */
    fun onExitMode(): Boolean

    /** The page leaves the view while in the mode; true when the view must be drawn anew. */
    fun onRecycleMode(): Boolean

    /** Another tool takes over; true when the view must be drawn anew. */
    fun onChangeMode(): Boolean

    /** True when the touch was used. */
    fun onTouchEvent(event: MotionEvent): Boolean

    /**
     * Draws the mode's overlay in view pixels; the implementations here draw nothing outside a
     * gesture.
     */
    fun onDraw(canvas: Canvas)

    /** The page moved or was zoomed: the matrix from PDF points to the page's pixels. */
    fun onPageViewUpdated(pdfToViewMatrix: Matrix)
}
