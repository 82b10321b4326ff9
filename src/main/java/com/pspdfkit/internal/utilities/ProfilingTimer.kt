package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.PdfLog
import java.util.Locale
import java.util.concurrent.Callable

/**
 * A class to help measuring time intervals.
 */
class ProfilingTimer(val message: String? = null) {
    /**
     * Both marks come from System.nanoTime, which is monotonic. Only their differences mean
     * anything; they never give wall-clock time.
     */
    private val start: Long
    private var lastIntervalStart: Long

    /**
     * Creates a new profiling timer.
     */
    init {
        start = System.nanoTime()
        lastIntervalStart = start
    }

    /**
     * Logs a time interval since creation of the timer or the last logged interval.
     *
     * @param name An optional name for the logged interval.
     */
    @JvmOverloads
    fun logInterval(name: String? = null) {
        val interval = System.nanoTime() - lastIntervalStart
        PdfLog.v("Profiling", "${createMessage(name)}: ${formatDuration(interval)} ms")
        // The clock is read again after logging, so formatting and writing the log are left out of
        // the next interval.
        lastIntervalStart = System.nanoTime()
    }

    private fun formatDuration(durationNanos: Long): String {
        // Locale.US keeps '.' as the decimal separator. For example, 1,234,567 ns prints as
        // "1.235".
        return String.format(Locale.US, "%.3f", durationNanos / NANOSECOND_IN_ONE_MILLISECOND.toFloat())
    }

    /**
     * Logs a total time interval since creation of the timer with an optional name.
     *
     * @param name An optional name for the total interval.
     */
    @JvmOverloads
    fun logTime(name: String? = null) {
        val interval = System.nanoTime() - start
        PdfLog.i("Profiling", "${createMessage(name)}: ${formatDuration(interval)} ms (since start)")
    }

    private fun createMessage(name: String?): String {
        return buildString {
            message?.let {
                // With message "Load" and no name, the text is "Load - " followed by the caller's
                // stack frame.
                append(message)
                append(" - ")
            }
            append(name ?: getCallingMethodName())
        }
    }

    companion object {

        /**
         * Measure time interval since creation of the timer or the last logged interval and log with a generated tag.
         *
         * @param executable The [Callable] to measure.
         * @return The value returned by [Callable.call].
         */
        @JvmStatic
        fun <T> logTime(executable: Callable<T>): T {
            // The timer is new, so the logged interval covers only the call.
            val timer = ProfilingTimer()
            val result = executable.call()
            timer.logInterval()
            return result
        }
    }

    /**
     * Measure time interval since creation of the timer or the last logged interval and log with a generated tag.
     *
     * @param executable The [Callable] to measure.
     * @return The value returned by [Callable.call].
     */
    fun <T> logInterval(executable: Callable<T>): T {
        return logInterval(executable, null)
    }

    /**
     * Measure time interval since creation of the timer or the last logged interval and log with the given tag.
     *
     * @param executable The [Callable] to measure.
     * @param intervalName An optional name for the logged interval.
     * @return The value returned by [Callable.call].
     */
    fun <T> logInterval(executable: Callable<T>, intervalName: String?): T {
        // The interval runs from the last logged point, so it also counts time spent before
        // executable was called.
        val result = executable.call()
        logInterval(intervalName)
        return result
    }
}
