/*
 * Supplies a tool's fill colour choices; its customColorPickerEnabled has the same signature as
 * the colour configuration's, so one implementation answers both.
 */
package com.pspdfkit.annotations.configuration

/** The colours offered for an annotation's fill (and its line ends' fill). */
interface AnnotationFillColorConfiguration {
    val availableFillColors: List<Int>

    /** Whether any colour may be picked besides [availableFillColors]. */
    fun customColorPickerEnabled(): Boolean
}
