/*
 * Turns a viewer configuration into the objects used to draw pages and annotations: page render
 * options, the set of excluded annotation types, and the selection theme built from the
 * application context.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import java.util.EnumSet

/**
 * The excluded-type set is built with noneOf plus addAll, which gives a new set even for an empty
 * list, where EnumSet.copyOf of an empty plain collection would throw.
 */
object ConfigurationUtils {
    /** The page drawing options that the viewer's configuration asks for. */
    @JvmStatic
    fun getPageRenderConfiguration(configuration: PdfConfiguration, document: PdfDocument): PageRenderConfiguration =
        PageRenderConfiguration.Builder()
            .paperColor(configuration.backgroundColor)
            .invertColors(configuration.isInvertColors)
            .toGrayscale(configuration.isToGrayscale)
            .build()

    /** The annotation types that the configuration leaves out of the pages. */
    @JvmStatic
    fun getExcludedAnnotationTypes(configuration: PdfConfiguration): EnumSet<AnnotationType> =
        EnumSet.noneOf(AnnotationType::class.java).apply { addAll(configuration.excludedAnnotationTypes) }

    /** How selected annotations are drawn, from the application's resources. */
    @JvmStatic
    fun getAnnotationThemeConfiguration(): AnnotationThemeConfiguration =
        AnnotationThemeConfiguration(ApplicationContextProvider.applicationContext)
}
