/*
 * Builds the configuration for perimeter measurement annotations and is bound to
 * AnnotationTool.LINE instead of a tool the caller picks. Its eight AnnotationProperty values are
 * the same set the distance builder passes, in a different order. build() supplies a MAX_THICKNESS
 * default if needed, prepares the shared map and hands it to
 * MeasurementPerimeterAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementPerimeterAnnotationConfigurationBuilder  constructor(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementPerimeterAnnotationConfiguration.Builder>(context, AnnotationTool.LINE, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_ALPHA, AnnotationProperty.SCALE, AnnotationProperty.MEASUREMENT_PRECISION, AnnotationProperty.BORDER_STYLE, AnnotationProperty.LINE_ENDS, AnnotationProperty.LINE_ENDS_FILL_COLOR), MeasurementPerimeterAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): MeasurementPerimeterAnnotationConfiguration {
        // With nothing set, the map gets 20f here, whereas an earlier 5f stays as it is. The
        // default goes in before prepareForBuild(), so that step works with it.
        if (properties.get<Float?>(
                AnnotationConfigurationKey.MAX_THICKNESS
            ) == null
        ) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }
        prepareForBuild()
        return MeasurementPerimeterAnnotationConfigurationImpl(properties)
    }
}
