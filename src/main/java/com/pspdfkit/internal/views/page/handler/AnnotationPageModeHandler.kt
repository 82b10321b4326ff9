/*
 * Adds the creation tool and its variant to the page mode contract, so code holding a handler can
 * tell which tool it serves.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** A page mode in which a tool creates annotations. */
interface AnnotationPageModeHandler : PageModeHandler {
    val annotationTool: AnnotationTool
    val annotationToolVariant: AnnotationToolVariant
}
