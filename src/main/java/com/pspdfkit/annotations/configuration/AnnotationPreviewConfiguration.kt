/*
 * Holds the one switch for previewing the annotation a tool creates.
 */
package com.pspdfkit.annotations.configuration

/** Whether the inspector shows a preview of the annotation that the tool will create. */
interface AnnotationPreviewConfiguration {
    val isPreviewEnabled: Boolean
}
