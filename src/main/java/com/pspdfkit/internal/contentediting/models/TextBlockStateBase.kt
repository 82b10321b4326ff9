/*
 * An abstract layout that places a text block on the page through its anchor, alignment and
 * optional wrap width.
 */
package com.pspdfkit.internal.contentediting.models

/** The layout of a text block that the SDK controls, in InstantJSON coordinates (y from the top of the page). */
internal abstract class TextBlockStateBase {
    /** The start of the block's first baseline: at its left edge, centre or right edge, by [alignment]. */
    abstract val anchor: Vec2

    abstract val alignment: Alignment

    /** The width at which the block's lines wrap, or null if they don't. */
    abstract val maxWidth: Float?
}
