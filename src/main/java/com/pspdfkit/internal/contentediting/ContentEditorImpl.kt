/*
 * Turns each editing call into a command object, runs it on one native editor made for the
 * document, and returns both the converted value and the raw native result. Most text-block
 * commands also need the size of the block's page. The editor learns a block's page only when it
 * creates the block or lists a page's blocks, and keeps that page in a map keyed by block id.
 * Calls on a block learned any other way therefore pass no page size, and the two calls that
 * require one throw. Rendering takes its own path, because the engine draws into a bitmap passed
 * beside the JSON input.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.command.ApplyFormat
import com.pspdfkit.internal.contentediting.command.CreateTextBlock
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.DeleteRange
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.InsertText
import com.pspdfkit.internal.contentediting.command.RenderTextBlock
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.Restore
import com.pspdfkit.internal.contentediting.command.Save
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.command.SetSelection
import com.pspdfkit.internal.contentediting.command.SetTextBlockAlignment
import com.pspdfkit.internal.contentediting.command.SetTextBlockLineSpacingFactor
import com.pspdfkit.internal.contentediting.command.SetTextBlockWidth
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.jni.NativeContentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlin.math.roundToInt

/**
 * The content editor of a document: each call runs a [ContentEditingCommand] on the document's native
 * content editor and converts its answer; a failed command throws the converter's PSPDFKitException.
 */
internal class ContentEditorImpl(private val document: InternalPdfDocument) : ContentEditor {

    /**
     * Created once per editor and shared by every command, so all of them act on the same engine
     * state for this document.
     */
    private val nativeEditor = NativeContentEditor.create(document.nativeDocument)

    /** The page of each text block the editor has handed out, for the page size its commands lay it out on. */
    private val pageIndices = HashMap<UUID, Int>()

    /** The standard fonts, which the engine writes text in, with the files the SDK has of them. */
    override val faceList: List<FaceListEntry> by lazy {
        // Built on first use and then reused. A font whose files the system font manager doesn't
        // find keeps its entry, with an empty variant list.
        listOf(InternalFont.Helvetica, InternalFont.Courier, InternalFont.Times).map { font ->
            FaceListEntry(font.name, Modules.getSystemFontManager().getFontByName(font.name)?.fontFiles.orEmpty().map { FaceListEntry.Variant(it.path) })
        }
    }

    /**
     * The common path for every command except rendering: it runs the command against the native
     * editor, converts the native answer with the command's own converter, and pairs the converted
     * value with the raw result.
     */
    private fun <T> ContentEditingCommand<*, T>.run(): ContentEditingResult<T> {
        val nativeResult = execute(nativeEditor)
        return ContentEditingResult(convertNativeResult(nativeResult), nativeResult)
    }

    /**
     * Null when the block's id was never recorded, that is, when the block came neither from
     * createTextBlock nor from one of the two page listings.
     */
    private fun pageSize(textBlock: TextBlock): Size? = pageIndices[textBlock.id]?.let { document.getPageSize(it) }

    /**
     * Records each listed block's page so that later commands on those blocks find their page
     * size, and returns the same result for chaining. A block listed again on another page takes
     * the newer page.
     */
    private fun <T : List<TextBlockEssentials>> ContentEditingResult<T>.onPage(pageIndex: Int) =
        also { result -> result.convertedJSONResult.forEach { pageIndices[it.id] = pageIndex } }

    /**
     * The new block's page is recorded only after run returns, so a create that throws leaves the
     * map unchanged.
     */
    override fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock> =
        CreateTextBlock(pageIndex, document.getPageSize(pageIndex)).run().also { pageIndices[it.convertedJSONResult.id] = pageIndex }

    /**
     * The same call as createTextBlock, but only the block is kept and the raw native result is
     * dropped.
     */
    override fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock = createTextBlock(pageIndex).convertedJSONResult

    override fun setSelection(textBlock: TextBlock, cluster: Int?, clusterRange: ClusterRange?): ContentEditingResult<UpdateInfo> =
        SetSelection(textBlock, cluster, clusterRange).run()

    /**
     * pageSize may be null here, and the command is built either way.
     */
    override fun insertText(textBlock: TextBlock, text: String, cluster: Int?): ContentEditingResult<UpdateInfo> =
        InsertText(textBlock, pageSize(textBlock), text, cluster).run()

    /**
     * requireNotNull throws IllegalArgumentException before any native call when the block's page
     * was never recorded.
     */
    override fun insertContentRef(textBlock: TextBlock, index: Int?, uuid: UUID, position: Int, range: ClusterRange?): ContentEditingResult<UpdateInfo> =
        InsertContentRef(textBlock, requireNotNull(pageSize(textBlock)), index, uuid, position, range).run()

    /**
     * The two cluster numbers become one ClusterRange with its end excluded, so deleting clusters
     * 2 through 4 means passing 2 and 5.
     */
    override fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo> =
        DeleteRange(textBlock, pageSize(textBlock), ClusterRange(startCluster, endCluster)).run()

    override fun applyFormat(textBlock: TextBlock, styleInfo: StyleInfo): ContentEditingResult<UpdateInfo> =
        ApplyFormat(textBlock, pageSize(textBlock), styleInfo).run()

    override fun setLineSpacingFactor(textBlock: TextBlock, lineSpacingFactor: Float?): ContentEditingResult<UpdateInfo> =
        SetTextBlockLineSpacingFactor(textBlock, pageSize(textBlock), lineSpacingFactor).run()

    override fun setAlignment(textBlock: TextBlock, alignment: Alignment): ContentEditingResult<UpdateInfo> =
        SetTextBlockAlignment(textBlock, pageSize(textBlock), alignment).run()

    /**
     * As with insertContentRef, a block whose page is unknown makes this throw before the command
     * runs.
     */
    override fun setWidth(textBlock: TextBlock, width: Float?): ContentEditingResult<UpdateInfo> =
        SetTextBlockWidth(textBlock, requireNotNull(pageSize(textBlock)), width).run()

    /** Draws the block into a bitmap of its rect in the view; the stand-in engine draws neither cursor nor selection. */
    override fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        matrix: Matrix,
        size: Size,
        showCursor: Boolean,
        selectionColor: SelectionColor?,
        cursorColor: CursorColor?,
    ): ContentEditingResult<RenderTextBlockResult> {
        // The RectF copy leaves the block's own rect untouched. sort() swaps the edges where left
        // > right or top > bottom, which a rect with y growing upward has. The sorted rect is then
        // mapped through matrix into view coordinates.
        val rect = RectF(textBlock.pageRect.pageRect).apply { sort() }.also { matrix.mapRect(it) }
        // The bitmap covers the mapped rect rounded to whole pixels, and is at least 1x1 because
        // Bitmap.createBitmap rejects zero sizes. For example, a mapped rect 120.4 by 0.3 gives a
        // 120x1 bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(1, rect.width().roundToInt()), maxOf(1, rect.height().roundToInt()), Bitmap.Config.ARGB_8888)
        // The matrix goes over as its nine values. The page height and the rect's top left in view
        // space tell the engine where the bitmap sits in the page view.
        val command = RenderTextBlock(textBlock.id, FloatArray(9).also { matrix.getValues(it) }, size.height, rect.left, rect.top)
        // Called directly instead of through run, because the engine needs the bitmap beside the
        // JSON input.
        val nativeResult = nativeEditor.renderTextBlock(command.inputParametersJSON, bitmap)
        // The bitmap is not part of the JSON answer, so it is attached to the converted result
        // afterwards.
        return ContentEditingResult(command.convertNativeResult(nativeResult).also { it.bitmap = bitmap }, nativeResult)
    }

    /**
     * Restore lays the block out with state and puts its content back to the version held in the
     * block's update info.
     */
    override fun restore(textBlock: TextBlock, backgroundColor: Int, state: ExternalControlState): ContentEditingResult<UpdateInfo> =
        Restore(textBlock, pageSize(textBlock), state).run()

    /**
     * Both page listings record their blocks' page through onPage, which is what later gives
     * pageSize a value for those blocks.
     */
    override fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>> =
        DetectParagraphs(pageIndex, document.getPageSize(pageIndex)).run().onPage(pageIndex)

    /**
     * Recorded the same way as detected paragraphs, so blocks from either listing can be edited
     * with a page size.
     */
    override fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>> =
        GetTextBlocks(pageIndex, document.getPageSize(pageIndex)).run().onPage(pageIndex)

    /**
     * Runs Save on the native editor only; nothing is written to a file here.
     */
    override fun saveToDocument(): ContentEditingResult<Unit> = Save().run()

    /** Writes the edited text blocks into the document, then the document into the file at [path]. */
    override fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit> =
        saveToDocument().also { document.nativeDocument.save(path) }
}
