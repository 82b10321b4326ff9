/*
 * Combines stroke colour, thickness, opacity and preview settings for the freehand drawing tools.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the ink tools (ink and magic ink). */
interface InkAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationThicknessConfiguration,
    AnnotationAlphaConfiguration,
    AnnotationPreviewConfiguration {
    /**
     * T is bound to this Builder, so setMaxThickness chains straight into build.
     */
    interface Builder : AnnotationConfiguration.Builder, AnnotationThicknessConfiguration.Builder<Builder> {
        override fun build(): InkAnnotationConfiguration
    }
}
