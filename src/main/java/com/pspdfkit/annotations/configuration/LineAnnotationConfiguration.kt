/*
 * Combines colour, thickness, border style, line ends, line end fill, opacity and preview settings
 * for the line tools.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the line tools (line and polyline). */
interface LineAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration,
    AnnotationLineEndsConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationAlphaConfiguration,
    AnnotationPreviewConfiguration {
    /**
     * T is Builder itself, so setMaxThickness returns this builder for chaining.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): LineAnnotationConfiguration
    }
}
