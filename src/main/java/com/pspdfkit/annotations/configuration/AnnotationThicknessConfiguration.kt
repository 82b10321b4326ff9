/*
 * Declares a tool's thickness range and starting thickness, plus a builder hook for the upper
 * bound.
 */
package com.pspdfkit.annotations.configuration

/** The range of line thicknesses in PDF points, and the thickness that new annotations get. */
interface AnnotationThicknessConfiguration {
    val minThickness: Float
    val maxThickness: Float
    val defaultThickness: Float

    /** Sets the thickness part of a configuration; [T] is the builder itself. */
    interface Builder<T> {
        /**
         * Returns the concrete builder type T, so calls chain straight on to build without a cast.
         */
        fun setMaxThickness(maxThickness: Float): T
    }
}
