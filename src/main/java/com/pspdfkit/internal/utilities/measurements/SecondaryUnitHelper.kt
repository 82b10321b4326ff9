package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.utilities.asInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Helper for updating the secondary unit results when the scale changes.
 */
internal object SecondaryUnitHelper {
    /**
     * Holds the last launched update so a newer call can cancel it before starting its own.
     */
    private var updateJob: Job? = null

    /**
     * Updates the measurement annotations results to use the scale settings set in [annotationProvider].
     * This will trigger an [AnnotationProvider.AnnotationUpdateListener.onAnnotationUpdated] event for all updated annotations.
     * This operation is performed in a background coroutine.
     */
    fun updateMeasurementAnnotationsSecondaryUnits(annotationProvider: AnnotationProvider) {
        // Cancelling first keeps two passes from notifying listeners with results from different
        // scale settings.
        updateJob?.let {
            if (it.isActive) it.cancel()
        }
        // Each call builds a new scope on Dispatchers.IO, so the job is tied to no caller
        // lifecycle.
        updateJob = CoroutineScope(Dispatchers.IO).launch {
            val updatableAnnotations = annotationProvider.getAllAnnotationsOfType(MeasurementToolsConstants.measurementAnnotationTypes)
            val modifiedAnnotations = mutableListOf<Annotation>()

            updatableAnnotations.forEach {
                // Cancellation is checked per annotation so a superseded pass stops early instead
                // of finishing stale work.
                if (!isActive) return@launch

                // Only annotations whose contents string actually changed get an update event
                // below.
                if (it.internal.updateMeasurementContentsString()) {
                    modifiedAnnotations.add(it)
                }
            }

            // Notifications are sent after all updates, and are skipped entirely if cancelled in
            // between.
            modifiedAnnotations.forEach {
                if (!isActive) return@launch

                @Suppress("INVISIBLE_MEMBER")
                annotationProvider.asInternal().notifyAnnotationUpdated(it)
            }
        }
    }
}
