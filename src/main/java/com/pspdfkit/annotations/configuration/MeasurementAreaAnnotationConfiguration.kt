/*
 * Combines colour, thickness, border style, fill and opacity for the area measurement tools;
 * unlike the shape tools, it has no preview setting.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the area measurement tools (polygon, ellipse, rectangle). */
interface MeasurementAreaAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationAlphaConfiguration {
    /**
     * T is bound to this Builder, so setMaxThickness returns it and the calls chain.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): MeasurementAreaAnnotationConfiguration
    }
}
