package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size

internal abstract class UpdateInfoBase {

    /** The new text for the text block. */
    abstract val text: String

    /** The desired content rect of the updated text block. */
    abstract val contentRect: ContentRect

    /** The rect of the text block in page coordinates, sized from [contentRect] and [maxCharWidth]. */
    @Transient
    val pageRect: PageRect = PageRect()

    /** The margin correction for the new position of the text block. */
    var marginCorrectionForTextBlockPosition = 0f
        private set

    @Transient
    open val maxCharWidth: Float = 0f

    /** Calculates the page rect for the text rendering.
     *  It calculates the margin correction for the new position of the text block.
     **/
    fun calculatePageRectFromInstantJsonCoordinates(pageSize: Size, state: TextBlockStateBase) {
        // Width is the larger of maxCharWidth and the stored max width, falling back to the
        // content width when none is stored.
        pageRect.set(0f, 0f, MathUtils.max(maxCharWidth, state.maxWidth ?: contentRect.size.x), -contentRect.size.y)
        val newTextBlockOriginAsInInstantJson = state.anchor.x + contentRect.offset.x
        // Only a stored max width wider than the content rect changes the correction; otherwise
        // the previous correction is kept, since this field is never reset here.
        state.maxWidth?.takeIf { it > contentRect.size.x }?.let { newMaxWidth ->
            val originalTextBlockOriginAsInInstantJson = when (state.alignment) {
                // Centered blocks start half the max width left of the anchor, e.g. anchor 300
                // with max width 200 starts at 200.
                Alignment.CENTER -> state.anchor.x - (newMaxWidth / 2f)
                Alignment.END -> state.anchor.x - newMaxWidth
                else -> state.anchor.x
            }
            // unlike the case when the width don't change, here the anchor x is also where the textblock will originate from - so here the "margin correction" will be either
            // the negative or the positive change in it's width (inherently)
            marginCorrectionForTextBlockPosition = originalTextBlockOriginAsInInstantJson - newTextBlockOriginAsInInstantJson
        }
        // The y offset flips InstantJson's top-down y into page space: with page height 800,
        // anchor y 100 and offset y 20, the rect moves to 680, and the negative height set earlier
        // makes it extend downward from there.
        pageRect.pageRect.offset(newTextBlockOriginAsInInstantJson + marginCorrectionForTextBlockPosition, pageSize.height - state.anchor.y - contentRect.offset.y)
    }
}
