/*
 * Gathers what the free text tools edit: box resizing, text and fill colours, border thickness and
 * style, text size, font, line ends, opacity and preview.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the free text tools. */
interface FreeTextAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationTextResizingConfiguration,
    AnnotationColorConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationBorderStyleConfiguration,
    AnnotationTextSizeConfiguration,
    AnnotationFontConfiguration,
    AnnotationLineEndsConfiguration,
    AnnotationAlphaConfiguration,
    AnnotationPreviewConfiguration {
    /**
     * Binding T to Builder makes setMaxThickness return this builder; an implementation gives one
     * customColorPickerEnabled answer for both colour and fill.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): FreeTextAnnotationConfiguration
    }
}
