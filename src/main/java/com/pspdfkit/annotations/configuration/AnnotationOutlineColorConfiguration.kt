/*
 * Supplies a tool's outline colour choices and whether free colour picking is allowed for them.
 */
package com.pspdfkit.annotations.configuration

/** The colours offered for an annotation's outline. */
interface AnnotationOutlineColorConfiguration {
    val availableOutlineColors: List<Int>

    /** Whether any colour may be picked besides [availableOutlineColors]. */
    fun customColorPickerEnabled(): Boolean
}
