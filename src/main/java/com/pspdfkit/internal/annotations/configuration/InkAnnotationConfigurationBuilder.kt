/*
 * Builds the configuration for ink and magic ink from one property set: colour, thickness, note
 * and alpha. prepareForBuild fills their defaults.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Ink builder takes its tool (ink or magic ink) from the caller; it supports colour, thickness and alpha.
 */
internal class InkAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<InkAnnotationConfiguration.Builder>(context, annotationTool, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA), InkAnnotationConfiguration.Builder {
    override fun build(): InkAnnotationConfiguration {
        // ANNOTATION_NOTE has no defaults group in prepareForBuild, so it only marks the property
        // as supported.
        prepareForBuild()
        return InkAnnotationConfigurationImpl(properties)
    }
}
