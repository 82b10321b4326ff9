/*
 * Describes the fill colours that content editing offers for text. An implementation supplies the
 * colour list, the colour picked at first, and whether any other colour may be chosen.
 */
package com.pspdfkit.contentediting

import androidx.annotation.ColorInt

/** The colours offered for the text in content editing. */
interface ContentEditingFillColorConfiguration {
    val availableFillColors: List<Int>

    @get:ColorInt
    val defaultFillColor: Int

    /** Whether any colour may be picked besides [availableFillColors]. */
    fun customColorPickerEnabled(): Boolean
}
