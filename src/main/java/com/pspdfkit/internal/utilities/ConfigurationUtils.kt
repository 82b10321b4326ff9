package com.pspdfkit.internal.utilities

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.document.PdfDocument

object ConfigurationUtils {
    /** The page drawing options that the viewer's configuration asks for. */
    @JvmStatic
    fun getPageRenderConfiguration(configuration: PdfConfiguration, document: PdfDocument): PageRenderConfiguration =
        PageRenderConfiguration.Builder()
            .paperColor(configuration.backgroundColor)
            .invertColors(configuration.isInvertColors)
            .toGrayscale(configuration.isToGrayscale)
            .build()
}
