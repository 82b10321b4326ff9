/*
 * Combines the main, fill and outline colours, the overlay text marker and preview for redactions;
 * its builder offers build alone.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the redaction tool. */
interface RedactionAnnotationConfiguration :
    AnnotationConfiguration,
    AnnotationColorConfiguration,
    AnnotationFillColorConfiguration,
    AnnotationOutlineColorConfiguration,
    AnnotationOverlayTextConfiguration,
    AnnotationPreviewConfiguration {
    interface Builder : AnnotationConfiguration.Builder {
        override fun build(): RedactionAnnotationConfiguration
    }
}
