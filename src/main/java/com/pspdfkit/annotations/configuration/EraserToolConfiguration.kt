/*
 * Combines the base, thickness and preview settings for the eraser; its builder binds T to itself,
 * so setMaxThickness returns this Builder.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the eraser: the range of its thickness. */
interface EraserToolConfiguration : AnnotationConfiguration, AnnotationThicknessConfiguration, AnnotationPreviewConfiguration {
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): EraserToolConfiguration
    }
}
