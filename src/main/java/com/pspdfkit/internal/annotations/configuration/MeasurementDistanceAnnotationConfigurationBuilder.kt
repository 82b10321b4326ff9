/*
 * Builds the configuration for distance measurement annotations and is fixed to
 * AnnotationTool.LINE. Besides colour, thickness, border style and alpha, the base builder gets
 * SCALE, MEASUREMENT_PRECISION and both line-end properties. build() defaults MAX_THICKNESS, runs
 * prepareForBuild() on the shared map and wraps the result in
 * MeasurementDistanceAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementDistanceAnnotationConfigurationBuilder  constructor(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementDistanceAnnotationConfiguration.Builder>(context, AnnotationTool.LINE, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE, AnnotationProperty.ANNOTATION_ALPHA, AnnotationProperty.SCALE, AnnotationProperty.MEASUREMENT_PRECISION, AnnotationProperty.LINE_ENDS, AnnotationProperty.LINE_ENDS_FILL_COLOR), MeasurementDistanceAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): MeasurementDistanceAnnotationConfiguration {
        // A caller's value is left untouched, while a missing MAX_THICKNESS becomes 20f before
        // prepareForBuild() runs, so that step already sees it.
        if (properties.get<Float?>(
                AnnotationConfigurationKey.MAX_THICKNESS
            ) == null
        ) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }

        prepareForBuild()
        return MeasurementDistanceAnnotationConfigurationImpl(properties)
    }
}
