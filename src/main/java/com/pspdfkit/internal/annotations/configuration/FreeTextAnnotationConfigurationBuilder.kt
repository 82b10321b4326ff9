/*
 * Builds the configuration for free text and for callouts. The supported list is computed in the
 * superclass call: listOfNotNull drops LINE_ENDS unless the tool is FREETEXT_CALLOUT, so only
 * callouts get AVAILABLE_LINE_ENDS.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Free text builder takes its tool from the caller: text colour, fill, border, text size and font; a callout also has
 * its line end. The box keeps the size it is given (no resizing to the text).
 */
internal class FreeTextAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<FreeTextAnnotationConfiguration.Builder>(
        context, annotationTool, *listOfNotNull(
            AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.TEXT_SIZE, AnnotationProperty.FONT, AnnotationProperty.ANNOTATION_ALPHA,
            AnnotationProperty.LINE_ENDS.takeIf { annotationTool == AnnotationTool.FREETEXT_CALLOUT },
        ).toTypedArray()
    ), FreeTextAnnotationConfiguration.Builder {
    override fun build(): FreeTextAnnotationConfiguration {
        // FONT and TEXT_SIZE are supported, so this adds the three standard fonts, the Helvetica
        // default and the text size range, along with the colour, thickness, alpha and border
        // defaults.
        prepareForBuild()
        return FreeTextAnnotationConfigurationImpl(properties)
    }
}
