/*
 * Holds two switches that let a text box grow across and down with its text.
 */
package com.pspdfkit.annotations.configuration

/** Whether a text annotation's box grows with its text, across and down. */
interface AnnotationTextResizingConfiguration {
    val isHorizontalResizingEnabled: Boolean
    val isVerticalResizingEnabled: Boolean
}
