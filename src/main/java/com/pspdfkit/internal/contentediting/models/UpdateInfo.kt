/*
 * Carries the engine's layout of a text block after a command: its text, content rect, its lines
 * with one element per cluster, the selection, the cursor and a detected style. It is serializable
 * with kotlinx.serialization. The selection, cursor and detected style are vars, so they can be
 * changed after decoding.
 */
package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.internal.views.contentediting.ContentEditingElementSpan
import kotlinx.serialization.Serializable

/** The engine's layout of a text block after a command on it. */
@Serializable
internal class UpdateInfo(
    /** Counts the changes of the block's content; a [ContentRef] names the version it points at. */
    val version: Int,
    override val text: String,
    override val contentRect: ContentRect,
    val layoutView: LayoutView,
    var selection: ClusterRange? = null,
    var cursor: Cursor,
    var detectedStyle: DetectedStyle,
    override val maxCharWidth: Float,
) : UpdateInfoBase() {

    /**
     * Holds the block's laid-out lines; each line places itself by an offset from the block's
     * anchor.
     */
    @Serializable
    class LayoutView(val lines: List<Line>)

    /** A line: the start of its baseline relative to the block's anchor, its text and one element per cluster. */
    @Serializable
    class Line(val offset: Vec2, val text: String, val elements: List<Element>)

    /** A cluster: its text and style. */
    @Serializable
    class Element(val text: String, val style: StyleInfo? = null) {
        /** The span that marks this cluster in the inline editor, in its style. */
        fun getSpan(editText: ContentEditingEditText) = ContentEditingElementSpan(editText, style)
    }

    /**
     * Places the cursor by the index of a cluster rather than of a character.
     */
    @Serializable
    class Cursor(val cluster: Int)
}
