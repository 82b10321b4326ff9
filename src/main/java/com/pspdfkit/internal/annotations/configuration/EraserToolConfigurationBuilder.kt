/*
 * Builds the eraser's configuration. It puts the eraser's own minimum and default thickness, then
 * prepareForBuild fills the rest: the general maximum thickness, and the custom colour picker and
 * preview flags.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.EraserToolConfiguration
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** Eraser builder: only the thickness, from the eraser's own least and default thickness. */
internal class EraserToolConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<EraserToolConfiguration.Builder>(context, AnnotationTool.ERASER, AnnotationProperty.THICKNESS), EraserToolConfiguration.Builder {
    override fun build(): EraserToolConfiguration {
        // Plain put, not putIfAbsent, so these two values overwrite whatever a caller set on the
        // builder before build.
        properties.put(AnnotationConfigurationKey.MIN_THICKNESS, PresentationUtils.DEFAULT_MIN_THICKNESS_ERASER_PT)
        properties.put(AnnotationConfigurationKey.DEFAULT_THICKNESS, PresentationUtils.DEFAULT_THICKNESS_ERASER_PT)
        prepareForBuild()
        return EraserToolConfigurationImpl(properties)
    }
}
