/*
 * On entry, the page's size and matrix are read, and a coroutine collects the page's text block
 * essentials, which record each block's first rectangle. Touches are mapped back to page
 * coordinates to find a block. A tap that starts and ends on the same block opens an inline editor
 * over its box, and a tap off all blocks closes it. Changes from the editor mark the block
 * modified and redraw the page. When the editor closes or the page matrix changes, the modified
 * blocks not being edited are rendered again by the engine. Drawing covers each changed block's
 * old and new areas and paints a rendering only if it was made with the current matrix.
 */
package com.pspdfkit.internal.views.page.handler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.internal.configuration.theming.ContentEditingThemingConfiguration
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.undo.contentediting.undoData
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The content editing of one page: it finds the page's text blocks and outlines them; a tap on a block
 * opens it in an inline editor, whose changes go through the special mode's content editor. Edited
 * blocks are drawn from the engine's renderings over their place on the page.
 */
internal class ContentEditingModeHandler(
    val handler: ContentEditingSpecialModeHandler,
    private val context: Context,
    val pageIndex: Int,
) : PageModeHandler, ContentEditingEditText.ContentEditingListener {

    /** A text block drawn by the engine, with the hash of the matrix it was drawn with. */
    class TextRendering(val result: RenderTextBlockResult, val matrixHash: Long)

    /**
     * These three are set in onEnterMode. Drawing, touches or updateView before entry would throw.
     */
    private lateinit var specialModeView: SpecialModeView
    private lateinit var pageLayout: PageLayout
    private lateinit var pageSize: Size
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main.immediate runs the
     * collection on the main thread, at once when already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The latest rendering pass, cancelled before a new one starts so older results stop arriving.
     */
    private var renderingJob: Job? = null
    /**
     * The page's PDF-to-view matrix, refreshed in onPageViewUpdated. Touch mapping, outlines and
     * rendering all use it.
     */
    private val pdfToViewMatrix = Matrix()
    private val theming = ContentEditingThemingConfiguration(context)
    private val outlinePaint = Paint().apply { style = Paint.Style.STROKE }
    /**
     * White fill that hides the page's own text beneath a changed or edited block.
     */
    private val coverPaint = Paint().apply { color = Color.WHITE }

    /** The page's text blocks by their ids. */
    var textBlocks: Map<UUID, TextBlock> = emptyMap()

    /** The blocks changed in this mode, by their ids. */
    val modifiedTextBlocks = HashMap<UUID, TextBlock>()

    /** The engine's latest renderings of the changed blocks. */
    val renderedTextBlocks = HashMap<UUID, TextRendering>()

    /** Where each block stood on the page when it was found, for covering the page's own text of an edited block. */
    private val originalRects = HashMap<UUID, RectF>()

    /** Whether renderings of the changed blocks are on their way. */
    var isTextRenderingEnabled = false
        private set

    /** The inline editor of the block being edited, if any. */
    var editText: ContentEditingEditText? = null
        private set

    /**
     * The block under the finger at the down. A lift opens a block only if it is this same
     * instance.
     */
    private var touchedBlock: TextBlock? = null

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.CONTENT_EDITING

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        pageLayout = specialModeView.parentView
        pageSize = pageLayout.state.document.getPageSize(pageIndex)
        // Fills the matrix field before anything is drawn or touched.
        pageLayout.getPdfToViewTransformation(pdfToViewMatrix)
        scope.launch {
            detectTextBlockEssentialsFlow()
                .catch { logUpdateTextBlockEssentialsError(it) }
                .collect(TextBlockEssentialsCollector(this@ContentEditingModeHandler))
        }
    }

    /** The page's paragraphs were found: their whole layouts are read from the same answer. */
    suspend fun onTextBlockEssentialsQueried(essentials: List<TextBlockEssentials>, nativeResult: NativeContentEditingResult) {
        parseTextBlockDetails(pageSize, nativeResult)
        // getOrPut keeps a block's first rectangle. A later query after the block moved does not
        // overwrite it, so the cover still hides the page's original text.
        textBlocks.forEach { (id, block) -> originalRects.getOrPut(id) { block.pageRect.pageRect.sorted() } }
        updateView()
    }

    /** Creates a text block on the page holding the referenced content, else the [text], and opens it for editing. */
    fun addTextBlock(contentRef: ContentRef?, text: String): TextBlock {
        val textBlock = handler.createTextBlock(pageIndex).convertedJSONResult
        AddNewTextBlockWithContentToPageCallback(contentRef, text, this).invoke(textBlock)
        // Added by id so taps and drawing find it at once.
        textBlocks = textBlocks + (textBlock.id to textBlock)
        startEditing(textBlock)
        return textBlock
    }

    /** Opens the text block in an inline editor over the page. */
    fun startEditing(textBlock: TextBlock) {
        // Any open editor closes first, which also renders the block it held, so only one block is
        // edited at a time.
        stopEditing()
        val widget = ContentEditingEditText(context, handler, pageIndex, textBlock, this, handler.editRecordedListener, pageLayout.zoomScale)
        // The editor is laid out over the block's sorted box in page coordinates.
        widget.layoutParams = OverlayLayoutParams(widget.getBoundingBox().sorted(), OverlayLayoutParams.SizingMode.LAYOUT)
        widget.addTextChangedListener(widget)
        pageLayout.addView(widget)
        // The editor gets the current matrix and zoom at once rather than waiting for the next
        // page update.
        widget.onPageViewUpdated(pdfToViewMatrix, pageLayout.zoomScale)
        widget.requestFocus()
        // The selection is set through post, after the widget has been attached and laid out.
        widget.post(SelectionStartRunnable(widget, -1))
        editText = widget
        handler.stylingBar.show(widget)
        updateView()
    }

    /** Closes the inline editor; the block it edited is drawn from the engine's rendering. */
    fun stopEditing() {
        val widget = editText ?: return
        // Cleared before rendering, so renderTextBlocks no longer skips the block that was being
        // edited.
        editText = null
        handler.stylingBar.hide(widget)
        pageLayout.removeView(widget)
        renderTextBlocks()
    }

    /** The styling bar's pickers follow the style of the selection. */
    override fun onSelectionChanged(textBlock: TextBlock, styleInfo: StyleInfo, selectionStart: Int, selectionEnd: Int, styleChanged: Boolean) {
        if (styleChanged) handler.stylingBar.onStyleChanged()
    }

    override fun onTextBlockChanged(textBlock: TextBlock, refreshLayout: Boolean, notifyListeners: Boolean) {
        // Any change marks the block modified. From then on, onDraw covers its area and outlines
        // it in the edited colour.
        modifiedTextBlocks[textBlock.id] = textBlock
        textBlocks = textBlocks + (textBlock.id to textBlock)
        // Only when the change is to the block in the editor is the editor's box set to the
        // block's new bounds and laid out again.
        editText?.takeIf { it.textblockId == textBlock.id }?.let { widget ->
            (widget.layoutParams as OverlayLayoutParams).pageRect.pageRect.set(widget.getBoundingBox().sorted())
            widget.requestLayout()
        }
        updateView()
    }

    /** The block was put back to another state (an undo or redo): the inline editor and the page show it anew. */
    fun onTextBlockRestored(textBlock: TextBlock) {
        // The editor reloads its text first. The block is then stored and redrawn like any change,
        // and the other modified blocks render.
        editText?.takeIf { it.textblockId == textBlock.id }?.refreshTextContentFromTextBlock(true)
        onTextBlockChanged(textBlock, true, true)
        renderTextBlocks()
    }

    fun renderTextBlock(textBlock: TextBlock, matrix: Matrix, pageSize: Size): ContentEditingResult<RenderTextBlockResult> =
        handler.renderTextBlock(pageIndex, textBlock, matrix, pageSize, false)

    /** Has the engine draw each changed block (but the one in the editor) with the page's current matrix. */
    private fun renderTextBlocks() {
        // Cancelling the running pass first means only the latest set of blocks and matrix deliver
        // renderings.
        renderingJob?.cancel()
        // The block in the editor is skipped, since the editor shows it.
        val blocks = modifiedTextBlocks.values.filter { it.id != editText?.textblockId }
        // With no other modified block, no pass starts.
        if (blocks.isEmpty()) return
        enableTextRendering(true)
        // Counts delivered results. The completion handler gets it together with the number of
        // blocks asked for.
        val renderedCount = Ref.IntRef()
        // A copy, so page updates during the pass don't change the transform the blocks are drawn
        // with. Its values hash tags every result.
        val matrix = Matrix(pdfToViewMatrix)
        val resultHandler = TextBlockRenderingResultHandler(renderedCount, this, matrix.valuesHash())
        renderingJob = scope.launch {
            TextBlockRenderingFlow(blocks.asFlow(), this@ContentEditingModeHandler, matrix, pageSize)
                .catch { logTextBlockRenderingError(it) }
                .collect { resultHandler(it) }
        }.also { it.invokeOnCompletion(TextBlockRenderingCompletion(this, renderedCount, blocks.size)::complete) }
    }

    fun enableTextRendering(enable: Boolean) {
        isTextRenderingEnabled = enable
    }

    fun updateView() {
        specialModeView.updateView()
    }

    /** Hands the change of the block's content, from [undoData] to now, to the fragment's undo history. */
    fun recordNativeChangeUndoRedoForTextBlock(textBlock: TextBlock, undoData: UndoData) {
        // Recording also marks the block modified, so it is covered and re-rendered like an edited
        // one.
        modifiedTextBlocks[textBlock.id] = textBlock
        handler.editRecordedListener.onEditRecorded(
            ContentEditingNativeChangeEdit(pageIndex, textBlock.id, undoData, textBlock.undoData, textBlock.externalControlState),
        )
    }

    override fun onExitMode(): Boolean {
        stopEditing()
        // Cancels the essentials and rendering jobs. A cancelled scope launches nothing again, and
        // recycling goes through here too.
        scope.cancel()
        return true
    }

    override fun onRecycleMode() = onExitMode()

    /**
     * A mode change keeps the editor and blocks, and reports that nothing was cleared.
     */
    override fun onChangeMode() = false

    /** A tap on a block opens it for editing; a tap beside the blocks closes the editor. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches come in view pixels, while block rectangles are in page points, so the inverse
        // matrix maps the touch. For a matrix that only scales by 2, a touch at (300, 500) becomes
        // (150, 250).
        val inverse = Matrix().also { pdfToViewMatrix.invert(it) }
        val point = floatArrayOf(event.x, event.y).also { inverse.mapPoints(it) }
        // Where blocks overlap, the first one found wins. Rectangles are sorted so one stored with
        // top above bottom still contains points.
        val block = textBlocks.values.firstOrNull { it.pageRect.pageRect.sorted().contains(point[0], point[1]) }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchedBlock = block
            MotionEvent.ACTION_UP -> {
                // The same instance must be under the finger at down and up, so a drag from one
                // block to another opens nothing.
                if (block == null) stopEditing() else if (block === touchedBlock && block.id != editText?.textblockId) startEditing(block)
                touchedBlock = null
            }
        }
        // Consumed while a block is held down or an editor is open. Other events pass on.
        return touchedBlock != null || editText != null
    }

    override fun onDraw(canvas: Canvas) {
        for (textBlock in textBlocks.values) {
            val edited = textBlock.id in modifiedTextBlocks
            // The page's text of the block in the inline editor is covered too: the editor shows it.
            if (edited || textBlock.id == editText?.textblockId) {
                // The first rectangle is covered as well as the current one, so text at a block's
                // old place stays hidden after it moves or shrinks.
                originalRects[textBlock.id]?.let { canvas.drawRect(RectF(it).also(pdfToViewMatrix::mapRect), coverPaint) }
                val rect = textBlock.pageRect.pageRect.sorted().also(pdfToViewMatrix::mapRect)
                canvas.drawRect(rect, coverPaint)
                // A rendering made with another matrix is not drawn; a new one is on its way.
                renderedTextBlocks[textBlock.id]?.takeIf { textBlock.id != editText?.textblockId && it.matrixHash == pdfToViewMatrix.valuesHash() }
                    ?.result?.bitmap?.let { canvas.drawBitmap(it, rect.left, rect.top, null) }
            }
            // Every block gets an outline, and changed ones use the edited colour.
            outlinePaint.color = if (edited) theming.editedBlockFrameColor else theming.blockFrameColor
            canvas.drawRect(textBlock.pageRect.pageRect.sorted().also(pdfToViewMatrix::mapRect), outlinePaint)
        }
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix) {
        // Matrix equality compares values, so an unchanged update neither cancels nor restarts
        // rendering.
        if (this.pdfToViewMatrix == pdfToViewMatrix) return
        this.pdfToViewMatrix.set(pdfToViewMatrix)
        editText?.onPageViewUpdated(pdfToViewMatrix, pageLayout.zoomScale)
        renderTextBlocks()
    }

    /**
     * Works on a copy, so sorting never alters the block's stored rectangle.
     */
    private fun RectF.sorted() = RectF(this).apply { sort() }

    /** A hash of the matrix's values (a matrix's own hash code doesn't follow them). */
    private fun Matrix.valuesHash() = FloatArray(9).also(this::getValues).contentHashCode().toLong()
}
