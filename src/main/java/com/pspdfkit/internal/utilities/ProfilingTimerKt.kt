/*
 * Holds the nanosecond-to-millisecond divisor and the caller lookup that ProfilingTimer uses to
 * label intervals that have no name.
 */
@file:JvmName("ProfilingTimerKt")

package com.pspdfkit.internal.utilities

// 1,000,000 ns in 1 ms
internal const val NANOSECOND_IN_ONE_MILLISECOND = 1_000_000

internal fun getCallingMethodName(): String {
    var currentElementBelongsToTimer = false
    Thread.currentThread().stackTrace.forEach {
        // Frames of ProfilingTimer or of any class whose name contains $Companion set the flag;
        // the first other frame after them is returned, else an empty string.
        if (it.className == ProfilingTimer::class.java.name) {
            currentElementBelongsToTimer = true
        } else if (!it.className.contains("\$Companion")) {
            if (currentElementBelongsToTimer) {
                return it.toString()
            }
        } else {
            currentElementBelongsToTimer = true
        }
    }
    return ""
}
