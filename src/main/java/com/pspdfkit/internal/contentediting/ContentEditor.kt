/*
 * Declares the content-editing operations on text blocks: creating blocks, moving the cursor or
 * selection, inserting, deleting and replacing text, formatting, rendering, restoring and saving.
 * Most operations return a ContentEditingResult that holds a decoded payload, usually UpdateInfo,
 * next to the native result. The default methods take character indexes and map them to clusters
 * with TextBlock.characterIndexToCluster. They then delegate to the cluster-based methods, so
 * implementers only supply those.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.utils.Size
import java.util.UUID

internal interface ContentEditor {
    val faceList: List<FaceListEntry>

    /** Creates a text block on the page with the given [pageIndex]. */
    fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock>
    /**
     * Unlike createTextBlock, this returns the TextBlock directly instead of wrapping it in a
     * ContentEditingResult.
     */
    fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock

    /** Sets the selection to the given cluster range, or places the cursor if the range is empty. */
    fun setSelection(textBlock: TextBlock, clusterRange: ClusterRange): ContentEditingResult<UpdateInfo> {
        // An empty range such as 4..4 becomes a cursor at cluster 4 with a null range. Otherwise
        // the range is passed and the cursor argument is null.
        return if (clusterRange.begin == clusterRange.end) {
            setSelection(textBlock, clusterRange.begin, null)
        } else {
            setSelection(textBlock, null, clusterRange)
        }
    }

    /** Sets a single cursor based on caret location. */
    fun setSelection(textBlock: TextBlock, cursor: Int): ContentEditingResult<UpdateInfo> {
        return setSelection(textBlock, cursor, null)
    }
    /**
     * The defaults above call this with exactly one of cluster or clusterRange set and the other
     * null.
     */
    fun setSelection(textBlock: TextBlock, cluster: Int?, clusterRange: ClusterRange?): ContentEditingResult<UpdateInfo>

    /** Selects the given character index range. */
    fun setSelectionByIndex(textBlock: TextBlock, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> {
        // The named argument selects the ClusterRange overload, so two indexes that map to the
        // same cluster place a cursor instead of a selection.
        return setSelection(textBlock, clusterRange = ClusterRange(textBlock.characterIndexToCluster(startIndex), textBlock.characterIndexToCluster(endIndex)))
    }
    fun insertText(textBlock: TextBlock, text: String, cluster: Int? = null): ContentEditingResult<UpdateInfo>
    /**
     * The index is converted to a cluster first, so insertion always lands on a cluster boundary.
     */
    fun insertTextByIndex(textBlock: TextBlock, text: String, index: Int): ContentEditingResult<UpdateInfo> {
        return insertText(textBlock, text, textBlock.characterIndexToCluster(index))
    }

    /** Inserts the given [range] of the given text content with the given [uuid] at the specified position. */
    fun insertContentRef(
        textBlock: TextBlock,
        index: Int? = null,
        uuid: UUID,
        position: Int,
        range: ClusterRange? = null
    ): ContentEditingResult<UpdateInfo>

    fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo>
    fun deleteRangeByIndex(textBlock: TextBlock, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> {
        // Both indexes are mapped to clusters first and passed on in the same start and end order.
        return deleteRangeByCluster(textBlock, textBlock.characterIndexToCluster(startIndex), textBlock.characterIndexToCluster(endIndex))
    }
    fun replaceTextByCluster(textBlock: TextBlock, text: String, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo> {
        // Selects the range first and feeds the returned UpdateInfo into textBlock.updateStyle, so
        // the block's style follows the selection. insertText is then called without a cluster. If
        // start equals end, the selection collapses to a cursor, as in setSelection above.
        textBlock.updateStyle(setSelection(textBlock, ClusterRange(startCluster, endCluster)).convertedJSONResult)
        return insertText(textBlock, text)
    }

    fun replaceTextByIndex(textBlock: TextBlock, text: String, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> {
        return replaceTextByCluster(textBlock, text, textBlock.characterIndexToCluster(startIndex), textBlock.characterIndexToCluster(endIndex))
    }

    /** Updates the formatting of the selected range with the provided parameters. */
    fun applyFormat(textBlock: TextBlock, styleInfo: StyleInfo): ContentEditingResult<UpdateInfo>
    fun setLineSpacingFactor(textBlock: TextBlock, lineSpacingFactor: Float?): ContentEditingResult<UpdateInfo>
    fun setAlignment(textBlock: TextBlock, alignment: Alignment): ContentEditingResult<UpdateInfo>

    fun setWidth(textBlock: TextBlock, width: Float?): ContentEditingResult<UpdateInfo>
    fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        matrix: Matrix,
        size: Size,
        showCursor: Boolean,
        selectionColor: SelectionColor? = null,
        cursorColor: CursorColor? = null
    ): ContentEditingResult<RenderTextBlockResult>
    fun restore(
        textBlock: TextBlock,
        backgroundColor: Int,
        state: ExternalControlState
    ): ContentEditingResult<UpdateInfo>

    /** Detects text blocks without adding them to the document. */
    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /** Returns the essential properties of text blocks already added to the document. */
    fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * There are two overloads: one takes no arguments and the other takes a target path plus the
     * text blocks to write. Both return a Unit payload, so callers can only check isSuccess or
     * isError on the result.
     */
    fun saveToDocument(): ContentEditingResult<Unit>
    fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit>
}
