/*
 * Builds a MarkupAnnotationConfiguration for the AnnotationTool given by the caller. Only three
 * AnnotationProperty values go to the base builder: COLOR, ANNOTATION_NOTE and ANNOTATION_ALPHA.
 * The base builder keeps the properties map, and build() prepares that map before handing it to
 * MarkupAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MarkupAnnotationConfigurationBuilder  constructor(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<MarkupAnnotationConfiguration.Builder>(context, annotationTool, AnnotationProperty.COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA), MarkupAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): MarkupAnnotationConfiguration {
        prepareForBuild()
        return MarkupAnnotationConfigurationImpl(properties)
    }
}
