/*
 * Builds the configuration for area measurement annotations and is always tied to
 * AnnotationTool.LINE rather than a tool the caller chooses. The base builder gets eight
 * AnnotationProperty values, including SCALE, MEASUREMENT_PRECISION and FILL_COLOR. build() fills
 * in a maximum thickness when none is stored, then prepares the map and wraps it in
 * MeasurementAreaAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementAreaAnnotationConfigurationBuilder  constructor(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementAreaAnnotationConfiguration.Builder>(context, AnnotationTool.LINE, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_ALPHA, AnnotationProperty.SCALE, AnnotationProperty.MEASUREMENT_PRECISION, AnnotationProperty.BORDER_STYLE, AnnotationProperty.FILL_COLOR), MeasurementAreaAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): MeasurementAreaAnnotationConfiguration {
        // A value set earlier, such as 40f, is kept; 20f is written only when the map returns null
        // for MAX_THICKNESS.
        if (properties.get<Float?>(
                AnnotationConfigurationKey.MAX_THICKNESS
            ) == null
        ) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }
        prepareForBuild()
        return MeasurementAreaAnnotationConfigurationImpl(properties)
    }
}
