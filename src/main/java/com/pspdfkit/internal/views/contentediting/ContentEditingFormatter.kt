/*
 * Each setter is one formatting request from the inspector or styling bar. setFontColor is the
 * only one with a default body: it wraps the colour in a StyleInfo with only colorInt set and
 * passes it to applyFormat.
 */
package com.pspdfkit.internal.views.contentediting

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.StyleInfo

/** Formats the text block being edited, as the content-editing inspector and styling bar ask. */
internal interface ContentEditingFormatter {
    /** The font sizes offered, in points. */
    val availableFontSizes: List<Int>

    /** Gives the selected text, or the text typed next, the set members of [styleInfo]. */
    fun applyFormat(styleInfo: StyleInfo)

    fun setTextAlignment(alignment: Alignment)

    fun setLineSpacing(lineSpacingFactor: Float)

    fun setFontColor(color: Int) = applyFormat(StyleInfo(colorInt = color))

    fun setFaceName(faceName: String)

    fun setFontSize(fontSize: Int)
}
