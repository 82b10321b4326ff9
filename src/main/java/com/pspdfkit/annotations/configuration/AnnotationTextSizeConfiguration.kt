/*
 * Bounds the text size a tool accepts, with both ends in PDF points.
 */
package com.pspdfkit.annotations.configuration

/** The range of text sizes in PDF points. */
interface AnnotationTextSizeConfiguration {
    val minTextSize: Float
    val maxTextSize: Float
}
