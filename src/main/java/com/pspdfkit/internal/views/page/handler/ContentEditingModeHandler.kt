package com.pspdfkit.internal.views.page.handler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import java.util.UUID

/** The content editing of one page: it finds the page's text blocks and outlines them. */
internal class ContentEditingModeHandler(
    val handler: ContentEditingSpecialModeHandler,
    context: Context,
    val pageIndex: Int,
) : PageModeHandler {

    private lateinit var pageLayout: PageLayout
    private val pdfToViewMatrix = Matrix()
    private val outlinePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.pspdf__color)
    }

    /** The page's text blocks by their ids. */
    var textBlocks: Map<UUID, TextBlock> = emptyMap()

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.CONTENT_EDITING

    override fun onEnterMode(specialModeView: SpecialModeView) {
        pageLayout = specialModeView.parentView
        val pageSize = pageLayout.state.document.getPageSize(pageIndex)
        val result = handler.detectTextParagraphsEssentials(pageIndex)
        textBlocks = GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(result.nativeResult).associateBy { it.id }
        specialModeView.updateView()
    }

    override fun onExitMode() = textBlocks.isNotEmpty()

    override fun onRecycleMode() = textBlocks.isNotEmpty()

    override fun onChangeMode() = false

    override fun onTouchEvent(event: MotionEvent) = false

    override fun onDraw(canvas: Canvas) {
        for (textBlock in textBlocks.values) {
            val rect = RectF(textBlock.pageRect.pageRect).also { it.sort(); pdfToViewMatrix.mapRect(it) }
            canvas.drawRect(rect, outlinePaint)
        }
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        this.pdfToViewMatrix.set(pdfToViewMatrix)
    }
}
