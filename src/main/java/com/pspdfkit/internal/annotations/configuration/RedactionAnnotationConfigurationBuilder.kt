/*
 * Builds a RedactionAnnotationConfiguration tied to AnnotationTool.REDACTION. The base builder
 * gets six AnnotationProperty values (COLOR, FILL_COLOR, OUTLINE_COLOR, the two overlay-text
 * properties and ANNOTATION_NOTE) and holds the properties map. build() writes no keys of its own;
 * it prepares that map and wraps it in RedactionAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class RedactionAnnotationConfigurationBuilder  constructor(context: Context) :
    AnnotationConfigurationBuilderWithContext<RedactionAnnotationConfiguration.Builder>(context, AnnotationTool.REDACTION, AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR, AnnotationProperty.OUTLINE_COLOR, AnnotationProperty.REPEAT_OVERLAY_TEXT, AnnotationProperty.OVERLAY_TEXT, AnnotationProperty.ANNOTATION_NOTE), RedactionAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): RedactionAnnotationConfiguration {
        prepareForBuild()
        return RedactionAnnotationConfigurationImpl(properties)
    }
}
