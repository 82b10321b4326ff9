/*
 * Turns single taps on a page into signatures. A gesture detector passes each tap to onTap, which
 * maps the tap through the page's PDF-to-view matrix. A tap on an existing signature opens it for
 * editing. Any other tap opens the signature dialog, remembering the tap in PDF points; when a
 * signature is chosen, addSignature sizes it, centres it there and adds it to the page. The page
 * layout is bound in onEnterMode and must be set before any tap arrives. Every exit, recycle or
 * mode change closes a dialog that is still open.
 */
package com.pspdfkit.internal.views.page.handler

import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import com.pspdfkit.internal.signatures.createSignatureAnnotation
import com.pspdfkit.internal.signatures.getBoundingBoxFromLines
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.ui.dialog.signatures.showSignatureDialog
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Signs where the user taps: a tap on a signature selects it, a tap elsewhere lets the user draw a
 * signature, which is placed as an ink or image signature centred on the tap.
 */
internal class SignatureAnnotationModeHandler(
    private val handler: AnnotationCreationSpecialModeHandler,
    override val annotationToolVariant: AnnotationToolVariant,
    private val annotationHitDetector: AnnotationHitDetector,
) : AnnotationPageModeHandler {

    /**
     * Set only in onEnterMode. A tap that arrives before it is set throws, because the property is
     * lateinit.
     */
    private lateinit var pageLayout: PageLayout
    /**
     * The dialog that is open now, if any. Only one is kept: a new tap closes the previous dialog
     * first.
     */
    private var signatureDialog: Dialog? = null
    private val gestureDetector = GestureDetectorCompat(handler.context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event lets the detector see the rest of the gesture, so onSingleTapUp
        // can fire.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap(e)
            return true
        }
    })

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.SIGNATURE

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.SIGNATURE

    override fun onEnterMode(specialModeView: SpecialModeView) {
        pageLayout = specialModeView.parentView
        handler.onEnterAnnotationCreationMode(this)
    }

    override fun onExitMode(): Boolean {
        // Closes a pending dialog before the handler learns that the mode is left, so no dialog
        // outlives the mode.
        dismissDialog()
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    override fun onRecycleMode(): Boolean {
        dismissDialog()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onChangeMode(): Boolean {
        dismissDialog()
        return false
    }

    private fun dismissDialog() {
        signatureDialog?.dismiss()
        signatureDialog = null
    }

    override fun onTouchEvent(event: MotionEvent) = gestureDetector.onTouchEvent(event)

    private fun onTap(event: MotionEvent) {
        // The matrix is read fresh on each tap, so hit testing and the PDF point follow the
        // current zoom and scroll.
        val matrix = pageLayout.getPdfToViewTransformation(null)
        val touched = annotationHitDetector.getTouchedAnnotation(event, matrix)
        // Taps on annotations that are not signatures fall through and start a new signature on
        // top of them.
        if (touched != null && touched.isSignature) {
            handler.fragment.enterAnnotationEditingMode(touched)
            return
        }
        val pdfPoint = TransformationUtils.convertViewPointToPdfPoint(PointF(event.x, event.y), matrix)
        showSignatureDialog(pdfPoint)
    }

    private fun showSignatureDialog(pdfPoint: PointF) {
        dismissDialog()
        signatureDialog = showSignatureDialog(handler.context) { signature, _ ->
            signatureDialog = null
            addSignature(signature, pdfPoint)
        }
    }

    /** The signature, [SIGNATURE_WIDTH_PT] wide, is placed as an ink or image signature centred on the point. */
    private fun addSignature(signature: Signature, pdfPoint: PointF) {
        val bitmap = signature.bitmap
        // A signature with neither lines nor a bitmap has nothing to place.
        if (signature.lines.isEmpty() && bitmap == null) return
        // A bitmap's own pixel size gives the aspect ratio. For drawn lines, the box around them
        // is sorted so that its width and height are not negative.
        val bounds = if (bitmap != null) RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()) else RectF(getBoundingBoxFromLines(signature.lines)).also { it.sort() }
        // The height keeps the aspect ratio at the fixed width. For example, a 300 × 100 bitmap
        // gives 100 × 150 / 300 = 50. A zero width falls back to a square 150 high.
        val height = if (bounds.width() > 0) bounds.height() * SIGNATURE_WIDTH_PT / bounds.width() else SIGNATURE_WIDTH_PT
        // With a tap at (200, 400) and a height of 50, the box is left 125, top 375, right 275,
        // bottom 425: the fixed width and the derived height are centred on the tap.
        val box = RectF(pdfPoint.x - SIGNATURE_WIDTH_PT / 2, pdfPoint.y - height / 2, pdfPoint.x + SIGNATURE_WIDTH_PT / 2, pdfPoint.y + height / 2)
        val annotation = createSignatureAnnotation(signature, pageLayout.state.pageIndex, box)
        // Defaults are applied before the annotation is added, so it is added with them already
        // set.
        handler.applyAnnotationDefaults(annotation)
        handler.fragment.addAnnotationToPage(annotation, false)
    }

    override fun onDraw(canvas: Canvas) = Unit

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) = Unit

    private companion object {
        /**
         * Width of every placed signature in PDF points. The height is derived from it.
         */
        const val SIGNATURE_WIDTH_PT = 150f
    }
}
