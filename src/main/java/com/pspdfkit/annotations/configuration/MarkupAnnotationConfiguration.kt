/*
 * Gives the text markup tools only colour and opacity; unlike the drawing tools' builders, this
 * builder has no thickness setter.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the text markup tools (highlight, strikeout, underline, squiggly). */
interface MarkupAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration, AnnotationAlphaConfiguration {
    interface Builder : AnnotationConfiguration.Builder {
        override fun build(): MarkupAnnotationConfiguration
    }
}
