/*
 * Combines colour, thickness, border style, fill, opacity and preview for the shape tools.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the shape tools (square, circle, polygon). */
interface ShapeAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationAlphaConfiguration,
    AnnotationPreviewConfiguration {
    /**
     * T is bound to Builder, so setMaxThickness chains back into this builder.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): ShapeAnnotationConfiguration
    }
}
