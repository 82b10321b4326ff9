package com.pspdfkit.configuration

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** How a document is shown and what may be done with it. Made with [Builder]. */
class PdfConfiguration private constructor(builder: Builder) {
    /** The annotation types that may be edited; empty means all. */
    val editableAnnotationTypes: List<AnnotationType> = builder.editableAnnotationTypes.toList()
    /** The annotation tools offered; empty means all. */
    val enabledAnnotationTools: List<AnnotationTool> = builder.enabledAnnotationTools.toList()
    val isAnnotationEditingEnabled: Boolean = builder.annotationEditingEnabled
    val annotationReplyFeatures: AnnotationReplyFeatures = builder.annotationReplyFeatures
    val isContentEditingEnabled: Boolean = builder.contentEditingEnabled
    val isFormEditingEnabled: Boolean = builder.formEditingEnabled
    val isMeasurementsEnabled: Boolean = builder.measurementsEnabled

    class Builder {
        internal var editableAnnotationTypes: List<AnnotationType> = emptyList()
        internal var enabledAnnotationTools: List<AnnotationTool> = emptyList()
        internal var annotationEditingEnabled = true
        internal var annotationReplyFeatures = AnnotationReplyFeatures.ENABLED
        internal var contentEditingEnabled = true
        internal var formEditingEnabled = true
        internal var measurementsEnabled = true

        fun editableAnnotationTypes(types: List<AnnotationType>) = apply { editableAnnotationTypes = types }
        fun enabledAnnotationTools(tools: List<AnnotationTool>) = apply { enabledAnnotationTools = tools }
        fun annotationEditingEnabled(enabled: Boolean) = apply { annotationEditingEnabled = enabled }
        fun annotationReplyFeatures(features: AnnotationReplyFeatures) = apply { annotationReplyFeatures = features }
        fun contentEditingEnabled(enabled: Boolean) = apply { contentEditingEnabled = enabled }
        fun formEditingEnabled(enabled: Boolean) = apply { formEditingEnabled = enabled }
        fun measurementsEnabled(enabled: Boolean) = apply { measurementsEnabled = enabled }
        fun build() = PdfConfiguration(this)
    }
}
