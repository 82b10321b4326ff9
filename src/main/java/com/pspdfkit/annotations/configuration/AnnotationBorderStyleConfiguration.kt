/*
 * Supplies the border style presets that a tool's configuration lets the user choose from.
 */
package com.pspdfkit.annotations.configuration

import com.pspdfkit.ui.inspector.views.BorderStylePreset

/** The border styles offered for an annotation. */
interface AnnotationBorderStyleConfiguration {
    val borderStylePresets: List<BorderStylePreset>
}
