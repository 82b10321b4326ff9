/*
 * Turns line annotation settings, for whichever AnnotationTool the caller passes, into a
 * LineAnnotationConfiguration. The base builder receives the context, the tool and seven
 * AnnotationProperty values, and it holds the properties map that build() finalises and wraps.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class LineAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<LineAnnotationConfiguration.Builder>(context, annotationTool, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE, AnnotationProperty.LINE_ENDS, AnnotationProperty.LINE_ENDS_FILL_COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA), LineAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.LineAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): LineAnnotationConfiguration {
        // Runs on the map before wrapping, so the configuration is made from the map as this step
        // leaves it.
        prepareForBuild()
        return LineAnnotationConfigurationImpl(properties)
    }
}
