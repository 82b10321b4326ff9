/*
 * Combines colour, thickness, border style, line ends, fill and opacity for distance measurement;
 * it has no preview setting.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the distance measurement tool. */
interface MeasurementDistanceAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration,
    AnnotationLineEndsConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationAlphaConfiguration {
    /**
     * T is bound to this Builder, so setMaxThickness returns it for chaining.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): MeasurementDistanceAnnotationConfiguration
    }
}
