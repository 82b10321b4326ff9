/*
 * Builds a ShapeAnnotationConfiguration for the AnnotationTool the caller passes in. The base
 * builder receives six AnnotationProperty values, which are the line builder's set without the
 * line ends but with FILL_COLOR, and it owns the properties map. build() prepares that map with
 * prepareForBuild() and then wraps it in ShapeAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class ShapeAnnotationConfigurationBuilder  constructor(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<ShapeAnnotationConfiguration.Builder>(context, annotationTool, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE, AnnotationProperty.FILL_COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA), ShapeAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): ShapeAnnotationConfiguration {
        prepareForBuild()
        return ShapeAnnotationConfigurationImpl(properties)
    }
}
