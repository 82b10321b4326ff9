/*
 * Takes the same settings as distance measurement, for perimeters: colour, thickness, border
 * style, line ends, fill and opacity, with no preview.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the perimeter measurement tool. */
interface MeasurementPerimeterAnnotationConfiguration :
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
        override fun build(): MeasurementPerimeterAnnotationConfiguration
    }
}
