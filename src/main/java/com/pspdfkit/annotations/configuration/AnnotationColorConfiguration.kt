/*
 * Supplies a tool's colour choices as packed colour ints, the colour that new annotations start
 * with, and whether picking outside the list is allowed.
 */
package com.pspdfkit.annotations.configuration

import androidx.annotation.ColorInt

/** The colours offered for an annotation's colour, and the colour that new annotations get. */
interface AnnotationColorConfiguration {
    val availableColors: List<Int>

    @get:ColorInt
    val defaultColor: Int

    /** Whether any colour may be picked besides [availableColors]. */
    fun customColorPickerEnabled(): Boolean
}
