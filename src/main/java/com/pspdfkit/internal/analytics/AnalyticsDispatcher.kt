/*
 * Builds named events with string data in a Bundle; send writes the name and the bundle to the
 * debug log.
 */
package com.pspdfkit.internal.analytics

import android.os.Bundle
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.utils.PdfLog

/** Collects usage events of the UI. No analytics client is registered in this build, so events are logged at debug level. */
internal class AnalyticsDispatcher {

    fun event(name: String) = Event(name)

    /** Removes the registered clients; later events reach none. */
    fun removeAllAnalyticsClients() = Unit

    /**
     * The add methods return the event itself for chaining; a repeated key keeps the last value.
     */
    inner class Event(private val name: String) {
        private val data = Bundle()

        fun addString(key: String, value: String) = apply { data.putString(key, value) }

        fun addAnnotationData(annotation: Annotation) = apply { data.putString("annotation_type", annotation.type.name) }

        fun send() = PdfLog.d("PSPDFKit.Analytics", "%s %s", name, data)
    }
}
