/*
 * Creates redaction annotations that either follow the selected text or cover a plain rectangle.
 * When marking starts, the touch rect is normalized, converted to PDF space and checked for page
 * text, and the result is stored in isRedactingText. That flag later selects how rects are
 * applied, whether text is highlighted, and how lenient the size check is. When editing finishes,
 * an annotation judged too small is removed from the page before the base class finishes.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlin.math.abs

internal class RedactionModeHandler(
    val handler: AnnotationCreationSpecialModeHandler,
    val toolVariant: AnnotationToolVariant,
) : MarkupAnnotationModeHandler(handler, toolVariant) {

    /**
     * Set in onMarkingUpStarted and read by applyRectsToAnnotation, highlightTextRects and
     * isValidAnnotation for the rest of that gesture.
     */
    private var isRedactingText = false
    /**
     * Reused between gestures to hold the touch rect in view coordinates.
     */
    private val screenSelectionRect = RectF()

    /**
     * Example: a 30 x 10 box fails the first test; it is kept if it is a text redaction with any
     * rect, or if one of its rects is at least 21 x 21.
     */
    private fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean {
        // abs makes the check independent of rect orientation, since a flipped rect has a negative
        // width or height.
        if (abs(annotation.boundingBox.width()) > MINIMUM_SIZE_PT &&
            abs(annotation.boundingBox.height()) > MINIMUM_SIZE_PT
        ) {
            return true
        }

        // For text redactions any rect at all is enough, so a small text redaction is kept.
        if (isRedactingText && annotation.rects.isNotEmpty()) {
            return true
        }

        // Otherwise at least one rect must be larger than MINIMUM_SIZE_PT on both sides.
        return annotation.rects.any { rect ->
            abs(rect.width()) > MINIMUM_SIZE_PT && abs(rect.height()) > MINIMUM_SIZE_PT
        }
    }

    override fun applyRectsToAnnotation(
        annotation: BaseRectsAnnotation,
        selectedTextRects: List<RectF>,
        selectedScreenRect: RectF,
    ) {
        if (isRedactingText) {
            super.applyRectsToAnnotation(annotation, selectedTextRects, selectedScreenRect)
        } else {
            // The PDF-to-view matrix is used to convert the view-space selection into PDF
            // coordinates.
            val trans = pageLayout.getPdfToViewTransformation(null)
            val pdfSelectionRect =
                RectF().apply {
                    // From view space rect to the pdf rect
                    TransformationUtils.convertViewRectToPdfRect(
                        selectedScreenRect,
                        this,
                        trans,
                    )
                }

            // Without text, the redaction covers the whole selected area.
            annotation.boundingBox = pdfSelectionRect
            // The bounding box and the single rect share the same RectF instance.
            annotation.rects = listOf(pdfSelectionRect)
        }
    }

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
        // Starts with the empty list from emptyList(); rects are filled in later by
        // applyRectsToAnnotation.
        val annotation = RedactionAnnotation(pageIndex, emptyList())
        // Style values are copied from the creation handler when the annotation is made, so later
        // handler changes do not affect it.
        annotation.color = handler.color
        annotation.fillColor = handler.fillColor
        annotation.outlineColor = handler.outlineColor
        annotation.overlayText = handler.overlayText
        annotation.repeatOverlayText = handler.repeatOverlayText
        return annotation
    }

    /**
     * Runs the size check before super, so the base class sees a null annotation once an invalid
     * one has been dropped.
     */
    override fun finishEditing() {
        annotation?.let { annotation ->
            if (!isValidAnnotation(annotation)) {
                // Removal is asynchronous; its result is observed on the main thread with no
                // success or error handling.
                document.annotationProvider.removeAnnotationFromPageAsync(this.annotation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                this.annotation = null
            }
        }
        super.finishEditing()
    }

    override fun onMarkingUpStarted(touchRect: RectF) {
        // sort makes left at most right and top at most bottom, so dragging in any direction gives
        // the same rect.
        screenSelectionRect.set(touchRect)
        screenSelectionRect.sort()

        val trans = pageLayout.getPdfToViewTransformation(null)
        val pdfSelectionRect =
            RectF().apply {
                // From view space rect to the pdf rect
                TransformationUtils.convertViewRectToPdfRect(
                    screenSelectionRect,
                    this,
                    trans,
                )
            }

        // Any page text inside the converted selection switches to text redaction; because
        // onlyIncludeFullWords is false, partly covered words count too.
        isRedactingText =
            document.getPageTextRects(
                pageIndex,
                RectF(pdfSelectionRect),
                true,
                onlyIncludeFullWords(),
            ).isNotEmpty()
    }

    companion object {
        /**
         * Compared against bounding box and rect sides, which applyRectsToAnnotation sets in PDF
         * coordinates.
         */
        const val MINIMUM_SIZE_PT = 20
    }

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.REDACTION

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.REDACTION_ANNOTATION

    /**
     * Selected text is highlighted only in text redaction mode.
     */
    override fun highlightTextRects(): Boolean {
        return isRedactingText
    }

    override fun onlyIncludeFullWords(): Boolean {
        return false
    }

    /**
     * Each gesture produces its own redaction annotation rather than being merged into an existing
     * markup annotation.
     */
    override fun mergeMarkupAnnotations(): Boolean {
        return false
    }
}
