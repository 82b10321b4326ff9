/*
 * Holds the multi-selection tool for a page without drawing anything or taking any touches.
 * Entering stores the page layout and registers this tool with the creation special mode handler.
 * Exiting or changing mode clears what the page editor has selected. The touch, draw and
 * page-update callbacks do nothing.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The tool that selects several annotations: the page editor selects by taps and by the rectangle
 * drawn, so touches are left to it; leaving the tool clears the page's selection.
 */
internal class AnnotationMultiSelectionModeHandler(private val handler: AnnotationCreationSpecialModeHandler) : AnnotationPageModeHandler {

    /**
     * Set on entry. Until then it is null, so an exit or mode change before entry clears no
     * selection.
     */
    private var pageLayout: PageLayout? = null

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.ANNOTATION_MULTI_SELECTION

    override val annotationToolVariant: AnnotationToolVariant
        get() = AnnotationToolVariant.defaultVariant()

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.ANNOTATION_MULTI_SELECTION

    override fun onEnterMode(specialModeView: SpecialModeView) {
        pageLayout = specialModeView.parentView
        handler.onEnterAnnotationCreationMode(this)
    }

    override fun onExitMode(): Boolean {
        pageLayout?.pageEditor?.clearSelection()
        handler.onExitAnnotationCreationMode(this)
        // False: the handler holds no drawing of its own, so there is nothing it discarded.
        return false
    }

    /**
     * Unlike exit, recycling leaves the page editor's selection as it is.
     */
    override fun onRecycleMode(): Boolean {
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onChangeMode(): Boolean {
        pageLayout?.pageEditor?.clearSelection()
        return false
    }

    /**
     * Returning false leaves every event unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent) = false

    override fun onDraw(canvas: Canvas) = Unit

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) = Unit
}
