package com.pspdfkit.internal.views.contentediting

import android.content.Context
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.LineHeightSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.DetectedStyle
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockAlignmentEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockLineSpacingEdit
import com.pspdfkit.internal.undo.contentediting.undoData
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.utils.PdfLog
import java.util.Objects
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

internal class ContentEditingEditText(
    context: Context,
    val editor: ContentEditor,
    val pageIndex: Int,
    val textBlock: TextBlock,
    val listener: ContentEditingListener,
    private val editRecorder: OnEditRecordedListener?,
    private var scale: Float,
) : BaseEditTextView(context), TextWatcher, ContentEditingFormatter, OnReceiveContentListener {

    val textblockId = textBlock.id

    /** Range of line heights in pixels for which the magnifier is enabled. */
    private val minLineHeightForMagnifier =
        ViewUtils.dpToPx(context, MIN_LINE_HEIGHT_FOR_MAGNIFIER)
    private val maxLineHeightForMagnifier =
        ViewUtils.dpToPx(context, MAX_LINE_HEIGHT_FOR_MAGNIFIER)

    /**
     * A reference to a helper providing text metrics and text content mapping. This object depends
     * on scale changes and has to be updated if the scale factor changes.
     */
    val textMetrics = TextMetrics(textBlock, scale)

    private var inBatchEdit = false

    private var boundingBox = RectF()

    /** Undo data stored before the content editor processes the next input. */
    private var undoDataToPropagate: UndoData? = null

    /** Undo redo info to propagate later. */
    private var undoRedoInfoToPropagate: ContentEditingNativeChangeEdit? = null

    private val inputFilters = arrayOf<InputFilter>(ContentInputFilter())

    override val availableFontSizes by lazy {
        context.resources.getIntArray(R.array.pspdf__content_editing_standard_font_sizes).toList()
    }

    /**
     * The style of the last active selection. Needs to be kept in sync with the selection / text
     * block.
     */
    private var previousStyle: StyleInfo? = null

    init {
        // Images are accepted here only so they can be intercepted. onReceiveContent logs them and
        // never inserts them.
        ViewCompat
            .setOnReceiveContentListener(this, arrayOf("image/*", "image/png", "image/gif", "image/jpeg"), this)

        // The text stands where the block's lines are, with no underline or padding of an edit text.
        background = null
        setPadding(0, 0, 0, 0)
        includeFontPadding = false
        // Unhinted advances (in fractions of a pixel), so that text drawn narrower or wider is as wide as scaled.
        paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG
        refreshTextContentFromTextBlock()
        filters = inputFilters
    }

    /**
     * Helper function to make sure that the magnifier is active only for lines with a critical font
     * size. Does not only depend on UI parameters but also on PDF point sizes.
     */
    private fun checkMagnifierStatus() {
        val lineIndex =
            if (textBlock.lineCount > 1) {
                textBlock.characterIndexToLineIndex(selectionStart)
            } else {
                0
            }
        // Calculate the height of the current line in view coordinates.
        val lineHeightInViewCoordinate = textMetrics.getHeightMetricForCharIndex(lineIndex).height

        // The magnifier is enabled only while the line height in view pixels lies between 12 and
        // 32 dp, bounds included. This changes with both zoom and PDF font size.
        val shouldBeEnabled =
            lineHeightInViewCoordinate in
                minLineHeightForMagnifier..maxLineHeightForMagnifier
        enableMagnifier(shouldBeEnabled)
    }

    /** Enables or disables the magnifier for this view. */
    private fun enableMagnifier(enableMagnifier: Boolean) {
        // To disable the magnifier, we are adjusting the rotation of the textView to a minimal
        // value since the magnifier is only enabled if the text is not rotated.
        rotation = if (enableMagnifier) ROTATION_MAGNIFIER_ACTIVE else ROTATION_MAGNIFIER_DISABLED
    }

    /** Records the given edit and clears the pending undo redo info. */
    private fun propagateUndoInfo(nativeEdit: Edit?) {
        nativeEdit?.let {
            editRecorder?.onEditRecorded(it)
            undoRedoInfoToPropagate = null
        }
    }

    // region Functions used in input handling

    /**
     * Store the last native editor state for an upcoming undo operation. This has to be called
     * before the content editor has processed input.
     */
    private fun storeUndoCheckpoint() {
        undoDataToPropagate = textBlock.undoData
    }

    /**
     * Propagate all necessary information to the content editing engine required for a correct
     * interpretation of the input e.g. by using [ContentEditor.setSelectionByIndex].
     */
    private fun syncSelectionWithNativeContentEditor(
        textBlock: TextBlock?,
        selectionStart: Int,
        selectionEnd: Int,
    ) {
        // Selection changes caused inside a batch edit are not sent to the editor, because its
        // model may not match the buffer until the batch ends.
        if (textBlock != null && !inBatchEdit) {
            // Do not propagate a selection change while editing the text block.
            val updateInfo =
                editor.setSelectionByIndex(textBlock, selectionStart, selectionEnd).convertedJSONResult
            val style = textBlock.updateStyle(updateInfo)
            PdfLog.d("PSPDFKit.ContentEditing", "active = $style")
            listener.onSelectionChanged(
                textBlock = textBlock,
                styleInfo = style,
                selectionStart = selectionStart,
                selectionEnd = selectionEnd,
                styleChanged = style != previousStyle,
            )
            textBlock.updateSelection(updateInfo)
            previousStyle = style
        }
    }

    /** Helper function to update the bounding box of the view from an [UpdateInfo]. */
    private fun updateBoundingBox(updateInfo: UpdateInfo) {
        boundingBox = updateInfo.pageRect.pageRect
    }

    // endregion

    // region ContentEditingEditText

    /** Update the text from a text block, optionally restoring the previous selection. */
    fun refreshTextContentFromTextBlock(keepPreviousSelection: Boolean = false) {
        val updateInfo = textBlock.updateInfo
        textMetrics.refresh()

        updateBoundingBox(updateInfo)

        // Insert a ContentSpannableBuilder to ensure all spans work correctly.
        val spannableStringBuilder = ContentSpannableStringBuilder(updateInfo.text)
        val alignment = textBlock.state.alignment

        var start = 0

        // The lines are aligned in the view as in the block (a justified block's lines stand at its start).
        gravity = Gravity.TOP or when (alignment) {
            Alignment.END -> Gravity.END
            Alignment.CENTER -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.START
        }

        updateInfo.layoutView.lines.forEach { line ->
            // Add a span over the length of each element.
            line.elements.forEach { element ->
                val elementText = element.text
                val spanEnd = start + elementText.length
                val span = element.getSpan(this)
                spannableStringBuilder.setSpan(
                    span,
                    start,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // The element spans are laid out one after another, so start stays equal to the
                // running character offset across lines and elements.
                start = spanEnd
            }
        }

        // Limiting maxLines to the block's line count keeps the view from growing beyond the
        // layout the editor returned.
        maxLines = textBlock.lineCount
        // Each line is as high as the block's and has its baseline where the block's has it (line spacing included).
        spannableStringBuilder.setSpan(LineHeightSpan { _, _, _, _, top, fm -> placeLine(top, fm) }, 0, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The view's faces are wider or narrower than the widths the block was laid out with: the text is drawn as wide
        // as laid out (the widest line as wide as the block, a pixel to spare), so that it breaks into the block's lines.
        val unscaled = TextPaint(paint).apply { textScaleX = 1f }
        var lineStart = 0
        val widest = updateInfo.layoutView.lines.maxOfOrNull { line ->
            Layout.getDesiredWidth(spannableStringBuilder, lineStart, lineStart + line.text.trimEnd().length, unscaled).also { lineStart += line.text.length }
        } ?: 0f
        textScaleX = if (widest > 0f) (updateInfo.contentRect.size.x * scale - 1) / widest else 1f

        if (keepPreviousSelection) {
            // When there is no selection, both ends fall back to the cursor cluster, giving a
            // collapsed selection. Clusters are converted to character indices before being
            // applied.
            val newSelectionStartPosition = textBlock.updateInfo.selection?.begin
                ?: textBlock.updateInfo.cursor.cluster
            val newSelectionEndPosition = textBlock.updateInfo.selection?.end
                ?: textBlock.updateInfo.cursor.cluster

            // The text is set before the selection, because setting the text resets the selection.
            text = spannableStringBuilder
            setSelection(
                textBlock.clusterToCharacterIndex(newSelectionStartPosition),
                textBlock.clusterToCharacterIndex(newSelectionEndPosition),
            )
        } else {
            text = spannableStringBuilder
        }

        // The magnifier is re-checked after each rebuild, since the line under the cursor may have
        // changed height.
        checkMagnifierStatus()
    }

    /**
     * Gives the line whose top is [top] pixels below the view's the height of the block's line there, in view pixels:
     * from the bottom of the line above (or the block's top) to a third of the way to the next baseline (or the
     * block's bottom). The view's lines follow the block's in their order (lines past the block's are as its last).
     */
    private fun placeLine(top: Int, fm: Paint.FontMetricsInt) {
        val lines = textBlock.updateInfo.layoutView.lines
        val rect = textBlock.updateInfo.contentRect
        fun px(y: Float) = (y * scale).roundToInt()
        fun bottom(line: Int) = if (line + 1 < lines.size) (2 * lines[line].offset.y + lines[line + 1].offset.y) / 3 else rect.offset.y + rect.size.y
        val line = lines.indices.last { it == 0 || px(bottom(it - 1)) - px(rect.offset.y) <= top }
        val baseline = px(lines[line].offset.y)
        fm.ascent = px(if (line == 0) rect.offset.y else bottom(line - 1)) - baseline
        fm.descent = px(bottom(line)) - baseline
        fm.top = fm.ascent
        fm.bottom = fm.descent
    }

    /** Overridden to disable scrolling and panning from the base [BaseEditTextView]. */
    override fun scrollTo(x: Int, y: Int) {
        // Always keep the scroll position at the origin.
        super.scrollTo(0, 0)
    }

    /**
     * A copy is returned, so callers cannot change the stored bounding box.
     */
    override fun getBoundingBox(): RectF = RectF(boundingBox)

    // region ContentEditingFormatter

    override fun applyFormat(styleInfo: StyleInfo) {
        PdfLog.d("PSPDFKit.ContentEditing", "Applying new style $styleInfo")
        // A formatting change with a selection is recorded as one undoable edit, from the state
        // before the format to the state after.
        if (textBlock.updateInfo.selection != null) {
            // Apply the style to the selected text and record it as an undoable edit.
            val undoData = textBlock.undoData
            editor.applyFormat(textBlock, styleInfo).convertedJSONResult
            // The text is shown anew, each cluster in its style.
            refreshTextContentFromTextBlock(true)
            listener.onTextBlockChanged(textBlock, false)
            val redoData = textBlock.undoData
            propagateUndoInfo(
                ContentEditingNativeChangeEdit(
                    pageIndex,
                    textblockId,
                    undoData,
                    redoData,
                    textBlock.externalControlState,
                ),
            )
        } else {
            // Without a selection, the style is only stored for the next input.
            val updateInfo = textBlock.updateInfo
            val style = textBlock.mergeCharacterStyles(styleInfo)
            val faceMismatch = textBlock.updateInfo.detectedStyle.modificationsCharacterStyleFaceMismatch
            // A resolved font cancels the reported face mismatch. Otherwise the mismatch detected
            // earlier is carried over.
            val mismatch = if (styleInfo.isFontResolved) null else faceMismatch
            val selectionStyleInfo = textBlock.updateInfo.detectedStyle.selectionStyleInfo
            updateInfo.detectedStyle = DetectedStyle(style, mismatch, selectionStyleInfo)
            listener.onSelectionChanged(
                textBlock,
                textBlock.activeStyleForStylingBar,
                selectionStart,
                selectionEnd,
                true,
            )
        }
    }

    override fun setFaceName(faceName: String) {
        textBlock.activeStyleForStylingBar.fontRef?.let { applyFormat(StyleInfo(it.copy(family = faceName))) }
    }

    override fun setFontSize(fontSize: Int) {
        textBlock.activeStyleForStylingBar.fontRef?.let { applyFormat(StyleInfo(it.copy(size = fontSize.toFloat()))) }
    }

    override fun setTextAlignment(alignment: Alignment) {
        val currentAlignment = textBlock.state.alignment
        // Early return if the alignment itself did not change
        if (currentAlignment == alignment) {
            return
        }
        editor.setAlignment(textBlock, alignment)
        refreshTextContentFromTextBlock(true)
        // Send out edit notification for this alignment change.
        propagateUndoInfo(
            ContentEditingTextBlockAlignmentEdit(
                pageIndex = pageIndex,
                textBlockId = textblockId,
                previousState = currentAlignment,
                targetState = alignment,
            ),
        )
        listener.onTextBlockChanged(textBlock, false)
    }

    override fun setLineSpacing(lineSpacingFactor: Float) {
        val previousLineSpacingFactor = textBlock.state.lineSpacingFactor
        if (previousLineSpacingFactor == lineSpacingFactor) {
            return
        }
        editor.setLineSpacingFactor(textBlock, lineSpacingFactor)
        refreshTextContentFromTextBlock(true)
        // Send out edit notification for this line spacing change.
        propagateUndoInfo(
            ContentEditingTextBlockLineSpacingEdit(
                pageIndex = pageIndex,
                textBlockId = textblockId,
                previousState = previousLineSpacingFactor,
                targetState = lineSpacingFactor,
            ),
        )
        listener.onTextBlockChanged(textBlock, false)
    }

    // endregion

    // region BaseEditTextView

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The state is captured before the key is handled, so the filter can use it as the undo
        // starting point.
        storeUndoCheckpoint()
        return super.onKeyDown(keyCode, event)
    }

    override fun onPageViewUpdated(matrix: Matrix, scale: Float) {
        super.onPageViewUpdated(matrix, scale)
        // The values of the scale have to be adjusted by the zoom factor.
        val values = FloatArray(9)
        matrix.getValues(values)
        this.scale = values[Matrix.MSCALE_X]

        val newScale = this.scale
        textMetrics.rescale(newScale)

        PdfLog.d(
            LOG_TAG,
            "EditText MatrixScale = ${this.scale}, PageScale = $scale",
        )

        checkMagnifierStatus()
    }

    // endregion

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Fullscreen and extract UI are turned off so the IME edits the view in place, on top of
        // the page.
        val inputConnection = super.onCreateInputConnection(outAttrs)
        outAttrs.imeOptions = outAttrs.imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN or
                EditorInfo.IME_FLAG_NO_EXTRACT_UI
        if (inputConnection != null) {
            // Cursor updates are requested with no flags and no filter. On TIRAMISU and later the
            // two-argument overload is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                inputConnection.requestCursorUpdates(0, 0)
            } else {
                @Suppress("DEPRECATION_ERROR") inputConnection.requestCursorUpdates(0)
            }
        }
        return inputConnection
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    public override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) =
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

    override fun afterTextChanged(s: Editable) {
        PdfLog.d(LOG_TAG, "AfterTextChanged called with $s")
        // During a batch edit, intermediate changes are ignored. onEndBatchEdit calls this method
        // once with the final text.
        if (inBatchEdit) {
            return
        }
        // The edit from the last filtered input is recorded before any early return, so undo stays
        // in step with each applied change.
        propagateUndoInfo(undoRedoInfoToPropagate)
        // A dirty metrics flag means the filter just changed the model. The view is rebuilt from
        // the text block while the selection is kept.
        if (textMetrics.isDirty) {
            refreshTextContentFromTextBlock(true)
            return
        }
        if (s is ContentSpannableStringBuilder) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because it's already a ContentSpannableStringBuilder")
            return
        }
        // The rebuild only happens if the visible text differs from the model. This avoids an
        // endless loop, because setting text triggers this method again.
        if (Objects.equals(s.toString(), textBlock.text)) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because the text didn't change")
            return
        }
        refreshTextContentFromTextBlock(true)
    }

    /** Called when the contents of the field are beginning to change. */
    override fun onBeginBatchEdit() {
        PdfLog.d(LOG_TAG, "onBeginBatchEdit called")
        inBatchEdit = true
        super.onBeginBatchEdit()
    }

    /** Called when the contents of the field are done changing. */
    override fun onEndBatchEdit() {
        PdfLog.d(LOG_TAG, "onEndBatchEdit called")
        super.onEndBatchEdit()

        // The flag is cleared before afterTextChanged is called, otherwise that call would return
        // early and the batch would never be applied.
        if (inBatchEdit) {
            inBatchEdit = false

            // Apply current changes to the text / text blocks.
            val rchars = text
            rchars?.let { afterTextChanged(it) }
        }
    }

    /**
     * Called when the selection cursor in the editable buffer has changed. This method is also
     * called for the initial cursor position.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        PdfLog.d(LOG_TAG, "onSelectionChanged to $selStart, $selEnd")
        // Continue with default android behaviour.
        super.onSelectionChanged(selStart, selEnd)
        // Sync the selection with the native content editor.
        syncSelectionWithNativeContentEditor(textBlock, selStart, selEnd)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Store the undo checkpoint before a context menu action changes the text.
        storeUndoCheckpoint()
        return super.onTextContextMenuItem(id)
    }

    /**
     * Listener for content editing actions. All functions have an empty default implementation to
     * minimize the noise on the caller side.
     */
    interface ContentEditingListener {

        /**
         * Called whenever a new textblock or selection was activated.
         *
         * @param textBlock The active textBlock on which the callback was triggered.
         * @param styleInfo The style info for the active selection.
         * @param selectionStart The cursor start in the EditText.
         * @param selectionEnd The cursor end in the EditText.
         * @param styleChanged True if this [styleInfo] differs from the previous one and the UI has to be notified.
         */
        fun onSelectionChanged(
            textBlock: TextBlock,
            styleInfo: StyleInfo,
            selectionStart: Int,
            selectionEnd: Int,
            styleChanged: Boolean,
        ) = Unit

        /** Called whenever a textBlock has changed due to text input or updated style. */
        fun onTextBlockChanged(textBlock: TextBlock, refreshLayout: Boolean = true, notifyListeners: Boolean = true) = Unit

        /**
         * Called whenever a textblocks' style has been updated explicitly by the user and the
         * textblocks' and element UI has to be updated.
         */
        fun onTextBlockStyleChanged(textBlock: TextBlock, styleInfo: TextBlockStyleInfo) = Unit
    }

    companion object {

        private const val LOG_TAG = "PSPDFKit.ContentEditingEditText"

        /** Rotation values used to toggle the magnifier. */
        private const val ROTATION_MAGNIFIER_ACTIVE = 0f
        /**
         * Float.MIN_VALUE is the smallest positive float, not a negative number. It is a rotation
         * near zero that still counts as rotated.
         */
        private const val ROTATION_MAGNIFIER_DISABLED = Float.MIN_VALUE

        /** Only activate lens above this threshold. */
        private const val MIN_LINE_HEIGHT_FOR_MAGNIFIER = 12

        /** Only activate lens up till this threshold. */
        private const val MAX_LINE_HEIGHT_FOR_MAGNIFIER = 32
    }

    inner class ContentInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            destanionStart: Int,
            destanionEnd: Int,
        ): CharSequence? {
            PdfLog.d(
                LOG_TAG,
                "filter called with $source, $start, $end, $dest, $destanionStart, $destanionEnd",
            )

            // If there was an next input pending we now clear it since we will hand a new one
            // down to the core.
            undoRedoInfoToPropagate = null

            // If the source already is a ContentSpannableStringBuilder we just apply it without
            // any further processing since the user input is already processed.
            if (source is ContentSpannableStringBuilder) {
                PdfLog.d(
                    LOG_TAG,
                    "filter skipped since we already received a ContentSpannableStringBuilder",
                )
                return source
            }

            // We remove any unwanted character from the input.
            val cleanSource = buildString {
                for (char in source) {
                    val type = Character.getType(char)
                    // Surrogates and other symbols are dropped from the input.
                    if (type != Character.SURROGATE.toInt() &&
                        type != Character.OTHER_SYMBOL.toInt()
                    ) {
                        append(char)
                    }
                }
            }

            // Inserted and removed lengths.
            val inserted = abs(cleanSource.length)
            val removed = abs(destanionEnd - destanionStart)

            // The new text was inserted when we receive a positive input length.
            val insertedText = inserted > 0

            // The original text was deleted, if we receive a positive removal length.
            val removedText = removed > 0

            try {
                // When both strings are != 0, a string is replaced.
                val selectionReplaced = insertedText && removedText

                val contentSpannableStringBuilder =
                    ContentSpannableStringBuilder(cleanSource, 0, inserted)

                // Measure the time it takes to process the input.
                val startTime = System.currentTimeMillis()

                // We either persisted an undo checkpoint before the input or we use the state
                // from before the character insertion from the core.
                val undoDataSnapshot = undoDataToPropagate ?: textBlock.undoData

                // Capture the active style before the input is applied.
                val activeStyle = textBlock.activeStyleForStylingBar

                val replaceResult =
                    when {
                        // Replace the text with the cleaned input string.
                        selectionReplaced -> {
                            editor.replaceTextByIndex(
                                textBlock,
                                contentSpannableStringBuilder.toString(),
                                destanionStart,
                                destanionEnd,
                            )
                        }

                        // If we add, but did not replace, we insert the text.
                        insertedText -> {
                            editor.insertTextByIndex(
                                textBlock,
                                contentSpannableStringBuilder.toString(),
                                destanionStart,
                            )
                        }

                        // If the input did not replace and is not a text insertion we check
                        // for removals.
                        removedText -> editor.deleteRangeByIndex(textBlock, destanionStart, destanionEnd)

                        // Nothing was inserted or removed, but some positions are set: ignore it.
                        listOf(start, end, destanionStart, destanionEnd).any { it != 0 } -> {
                            // Nothing was inserted or removed, yet the filter was called with at
                            // least one non-zero position. Returning an empty string keeps the
                            // buffer unchanged and sends nothing to the editor.
                            return ""
                        }

                        // If the text block is already empty, there is nothing left to delete.
                        textBlock.textLength == 0 -> {
                            // With all positions zero and an empty block, the editor is never
                            // called, so no undo edit is created for a no-op.
                            return ""
                        }

                        else -> {
                            // All four positions are zero and the block still has text, so the
                            // whole block is deleted. The -1 end index is passed to the editor as
                            // given.
                            editor.deleteRangeByIndex(textBlock, 0, -1)
                        }
                    }
                // Resolve the result of the operation; the view takes the block's new rect.
                replaceResult.convertedJSONResult
                updateBoundingBox(textBlock.updateInfo)

                val undoRedoInfo = textBlock.undoData

                // Keep track of the contentEditingRedoInfo and the last updateInfoResult.
                undoRedoInfoToPropagate = ContentEditingNativeChangeEdit(
                    pageIndex,
                    textblockId,
                    undoDataSnapshot,
                    undoRedoInfo,
                    textBlock.externalControlState,
                )

                // The checkpoint is used only once. The next input falls back to the text block's
                // state at that moment unless a new checkpoint is stored first.
                undoDataToPropagate = null

                // Notify observers immediately without waiting for the result.
                listener.onTextBlockChanged(textBlock)

                PdfLog.d(
                    LOG_TAG,
                    "time to process input = ${System.currentTimeMillis() - startTime} ms",
                )

                // When we deleted the last character from the textblock we need to manually set
                // the active text style info e.g. color / font size.
                if (textBlock.textLength == 0) {
                    textBlock.updateInfo.detectedStyle =
                        DetectedStyle(textBlock.mergeCharacterStyles(activeStyle))

                    // When the user deleted the last character inside the text block, we need to
                    // reset the editText font size so that the correct value is populated
                    // for the next character input.
                    textBlock.updateInfo.detectedStyle.modificationsCharacterStyle?.let { style ->
                        style.fontRef?.let { fontRef -> setTextSize(TypedValue.COMPLEX_UNIT_PX, fontRef.size * scale) }
                    }
                }

                // Each inserted character gets its own element span. For example, inserting "ab"
                // gives spans over 0..1 and 1..2.
                for (i in 0 until inserted) {
                    val span = ContentEditingElementSpan(this@ContentEditingEditText)
                    contentSpannableStringBuilder.setSpan(
                        span,
                        i,
                        i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                // Mark the TextMetrics as dirty.
                textMetrics.isDirty = true
                maxLines = textBlock.lineCount
                // A ContentSpannableStringBuilder is returned, so afterTextChanged can recognise
                // it and the filter skips it on re-entry.
                return contentSpannableStringBuilder
            } catch (e: Exception) {
                // Any failure while handing the input to the editor drops the input. The empty
                // result leaves the buffer unchanged, and nothing is marked dirty or recorded.
                return ""
            }
        }
    }

    override fun onReceiveContent(view: View, payload: ContentInfoCompat): ContentInfoCompat? {
        // Split the payload into URI content and the remaining content.
        val (uriContent, remaining) = payload.partition { it.uri != null }
        // If there's URI content, handle it
        uriContent?.let { content ->
            // There may be multiple items in the ClipData object. Inserting them is not
            // supported, so each one is only logged.
            val contentResolver = view.context.contentResolver
            val clip = content.clip
            for (i in 0 until clip.itemCount) {
                val uri = clip.getItemAt(i).uri
                val mimeType = contentResolver.getType(uri)
                PdfLog.d(
                    "PSPDFKit.ContentEditing",
                    "Inserting $mimeType not supported",
                )
            }
        }
        return remaining
    }
}
