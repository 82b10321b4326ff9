/*
 * Supplies the fonts a tool offers for its text and the font that new annotations start with.
 */
package com.pspdfkit.annotations.configuration

import com.pspdfkit.ui.fonts.Font

/** The fonts offered for an annotation's text, and the font that new annotations get. */
interface AnnotationFontConfiguration {
    val availableFonts: List<Font>
    val defaultFont: Font
}
