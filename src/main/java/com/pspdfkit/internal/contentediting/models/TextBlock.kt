/*
 * Pairs a block's id with two kinds of state. One is the layout the SDK sets, a copy of which goes
 * with each command. The other is the engine's latest UpdateInfo, from which text, lines, clusters
 * and the page rect are read. setNewUpdateInfo replaces the engine's view whole, while updateStyle
 * and updateSelection copy in just one part. The cluster helpers flatten the lines' elements in
 * order, so cluster numbers count across the whole block.
 */
package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.Serializable

/** A block of text on a page, as the content editor lays it out. */
@Serializable
internal class TextBlock(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    /** The layout the SDK controls; commands on the block change it. */
    val state: ExternalControlState,
    /** The engine's latest layout of the block. */
    var updateInfo: UpdateInfo,
) {
    /** The block's rect on the page, in PDF coordinates. */
    val pageRect: PageRect
        get() = updateInfo.pageRect

    val text: String
        get() = updateInfo.text

    val textLength: Int
        get() = text.length

    val lineCount: Int
        get() = updateInfo.layoutView.lines.size

    /** A copy of [state] as it is now. */
    val externalControlState: ExternalControlState
        get() = state.copy()

    /** The style at the cursor or the selection, for the styling bar. */
    val activeStyleForStylingBar: StyleInfo
        get() = updateInfo.detectedStyle.modificationsCharacterStyle ?: StyleInfo()

    /** A copy of [state] with the given changes. */
    fun getModifiedExternalControlState(
        maxWidth: Float? = state.maxWidth,
        lineSpacingFactor: Float? = state.lineSpacingFactor,
        alignment: Alignment = state.alignment,
    ): ExternalControlState = state.copy(maxWidth = maxWidth, lineSpacingFactor = lineSpacingFactor, alignment = alignment)

    /** Takes the new layout; with a [pageSize] its rect on the page is worked out too. */
    fun setNewUpdateInfo(info: UpdateInfo, pageSize: Size?) {
        updateInfo = info
        // With a null pageSize no rect is worked out, and pageRect reads whatever the new info
        // already holds.
        pageSize?.let { info.calculatePageRectFromInstantJsonCoordinates(it, state) }
    }

    /** Takes only the style from [info]; returns the style for the styling bar. */
    fun updateStyle(info: UpdateInfo): StyleInfo {
        // Cursor, selection, text and layout stay as they are; only the detected style is
        // replaced.
        updateInfo.detectedStyle = info.detectedStyle
        return activeStyleForStylingBar
    }

    /** The [style] with what it leaves unset taken from the active style. */
    fun mergeCharacterStyles(style: StyleInfo): StyleInfo =
        StyleInfo(style.fontRef ?: activeStyleForStylingBar.fontRef, style.colorInt ?: activeStyleForStylingBar.colorInt)

    /** Takes only the cursor and the selection from [info]. */
    fun updateSelection(info: UpdateInfo) {
        // Text and layout are left alone, so cluster and line lookups still use the lines already
        // held.
        updateInfo.cursor = info.cursor
        updateInfo.selection = info.selection
    }

    /**
     * Computed again on each read by flattening every line, so each helper below walks the whole
     * layout.
     */
    private val clusters: List<UpdateInfo.Element>
        get() = updateInfo.layoutView.lines.flatMap { it.elements }

    /** The cluster that holds the character at [index]; an index outside the text gives the cluster after the last. */
    fun characterIndexToCluster(index: Int): Int {
        // Walks the clusters, keeping the character index where each one starts. For elements
        // "He", "llo" and " ", character 3 gives cluster 1 (start 2, length 3). Character 9, or
        // any negative index, gives 3, the number of clusters. An element with empty text never
        // matches.
        var start = 0
        clusters.forEachIndexed { cluster, element ->
            if (index >= start && index < start + element.text.length) return cluster
            start += element.text.length
        }
        return clusters.size
    }

    /** The index of the first character of [cluster]. */
    fun clusterToCharacterIndex(cluster: Int): Int = clusters.take(cluster).sumOf { it.text.length }

    /** The line that holds the character at [index]; an index past the text gives the last line. */
    fun characterIndexToLineIndex(index: Int): Int {
        var end = 0
        updateInfo.layoutView.lines.forEachIndexed { line, it ->
            end += it.text.length
            if (index < end) return line
        }
        // An index past the end gives the last line; with no lines at all this is -1.
        return lineCount - 1
    }
}
