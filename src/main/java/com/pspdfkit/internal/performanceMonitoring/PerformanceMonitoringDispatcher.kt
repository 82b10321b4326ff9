/*
 * Measures how long named steps take: trace makes a fresh TraceDispatcher, start records
 * SystemClock.elapsedRealtime, and stop logs the elapsed milliseconds at verbose level under the
 * performance tag.
 */
package com.pspdfkit.internal.performanceMonitoring

import android.os.SystemClock
import com.pspdfkit.utils.PdfLog

/** Times named parts of the work, such as the rendering of an annotation, and logs their durations. */
internal class PerformanceMonitoringDispatcher {

    fun trace(name: String) = TraceDispatcher(name)

    class TraceDispatcher(private val name: String) {
        // Stays 0 until start runs, so calling stop without start reports the time since boot.
        private var startTime = 0L

        fun start() {
            startTime = SystemClock.elapsedRealtime()
        }

        fun stop() = PdfLog.v("PSPDFKit.Performance", "%s took %d ms", name, SystemClock.elapsedRealtime() - startTime)
    }
}
