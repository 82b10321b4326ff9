/*
 * Declares the opacity range and the starting opacity that a tool's configuration offers, all on
 * the 0 to 1 scale.
 */
package com.pspdfkit.annotations.configuration

/** The range of opacities (0 to 1), and the opacity that new annotations get. */
interface AnnotationAlphaConfiguration {
    val minAlpha: Float
    val maxAlpha: Float
    val defaultAlpha: Float
}
