package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

/**
 * Contains list of custom trace names used for monitoring.
 */
internal object PerformanceMonitoringTraceNames {

    /**
     * Trace name used for marking annotation rendering parts. Additionally annotation type is appended
     * to define which annotation type is drawn.
     */
    private const val ANNOTATION_RENDERING = "annotation_rendering"

    /**
     * Name for trace which monitors redo operation in the undo manager
     */
    const val REDO = "redo"

    /**
     * Name for trace which monitors undo operation in the undo manager
     */
    const val UNDO = "undo"

    /**
     * This creates name for [ANNOTATION_RENDERING] trace by concatenating trace name with [type] name.
     */
    @JvmStatic
    fun annotationRendering(type: AnnotationType): String = "$ANNOTATION_RENDERING(${type.name})"
}
