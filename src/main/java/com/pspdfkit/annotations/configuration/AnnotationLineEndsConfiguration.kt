/*
 * Supplies the line end glyphs offered for both ends of a line.
 */
package com.pspdfkit.annotations.configuration

import com.pspdfkit.annotations.LineEndType

/** The line end glyphs offered for a line's start and end. */
interface AnnotationLineEndsConfiguration {
    val availableLineEnds: List<LineEndType>
}
