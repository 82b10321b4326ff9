/*
 * Forms the base of every tool configuration: the properties a tool edits and the z-index switch,
 * plus a builder whose build each tool's builder narrows to its own type.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of an annotation tool: which properties it supports and how they may be edited. */
interface AnnotationConfiguration {
    /** The properties that the tool lets the user edit. */
    val supportedProperties: Set<AnnotationProperty>

    /** Whether the z-index (drawing order) of the annotations may be edited. */
    val isZIndexEditingEnabled: Boolean

    /** Builds an [AnnotationConfiguration]. */
    interface Builder {
        fun build(): AnnotationConfiguration
    }
}
