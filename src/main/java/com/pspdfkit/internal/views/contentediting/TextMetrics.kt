/*
 * Caches the text block's text size in view pixels. The size is read at construction and again on
 * refresh or rescale; isDirty only flags that a refresh is due and is cleared by it. Line heights
 * are computed on request from the block's layout.
 */
package com.pspdfkit.internal.views.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import kotlin.math.roundToInt

/** The sizes of a text block's text in the view, at the page's [scale] (view pixels per PDF point). */
internal class TextMetrics(private val textBlock: TextBlock, scale: Float) {

    /** View pixels per PDF point. */
    var scale = scale
        private set

    /** Set when the block's content changed and the sizes must be read again. */
    var isDirty = false

    /** The size of the text in view pixels. */
    var textSize = 0f
        private set

    init {
        refresh()
    }

    /** Reads the sizes again from the text block. */
    fun refresh() {
        // Without a font ref in the active style, 12 pt is assumed, which is 18 px at scale 1.5.
        textSize = (textBlock.activeStyleForStylingBar.fontRef?.size ?: DEFAULT_FONT_SIZE) * scale
        isDirty = false
    }

    fun rescale(scale: Float) {
        // The scale is stored before refresh so the size is recomputed with the new value.
        this.scale = scale
        refresh()
    }

    /** The height in whole view pixels of the line of the text block with the given index. */
    fun getHeightMetricForCharIndex(lineIndex: Int): HeightMetric {
        val lines = textBlock.updateInfo.layoutView.lines
        // A line's height is the distance to the next baseline, the last line's the text size.
        val height = if (lineIndex + 1 < lines.size) (lines[lineIndex + 1].offset.y - lines[lineIndex].offset.y) * scale else textSize
        // Rounded to the nearest whole pixel, so 27.5 becomes 28.
        return HeightMetric(height.roundToInt())
    }

    class HeightMetric(val height: Int)

    companion object {
        private const val DEFAULT_FONT_SIZE = 12f
    }
}
