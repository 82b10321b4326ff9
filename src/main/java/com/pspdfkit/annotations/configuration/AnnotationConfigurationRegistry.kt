package com.pspdfkit.annotations.configuration

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** The configurations of the annotation tools, looked up by tool or by annotation type. */
interface AnnotationConfigurationRegistry {
    /** The tool's configuration if it is a [type], else null. */
    fun <T : Any> get(annotationTool: AnnotationTool, toolVariant: AnnotationToolVariant, type: Class<T>): T?

    /** The configuration of the first tool that creates annotations of [annotationType], if it is a [type]. */
    fun <T : Any> get(annotationType: AnnotationType, type: Class<T>): T?

    fun isAnnotationPropertySupported(annotationTool: AnnotationTool, toolVariant: AnnotationToolVariant, property: AnnotationProperty): Boolean
}
