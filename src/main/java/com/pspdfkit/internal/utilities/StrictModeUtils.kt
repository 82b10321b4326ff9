package com.pspdfkit.internal.utilities

import android.os.StrictMode

internal object StrictModeUtils {

    /**
     * Ignore strict mode disk reads if that check is enabled.
     *
     * @param action Block of code that will run with disk reads disabled.
     * @return Object that [action] returns.
     */
    @JvmStatic
    fun <T> ignoreDiskReadsStrictModeViolation(action: () -> T): T {
        // allowThreadDiskReads returns the previous policy. The finally block restores it even if
        // action throws.
        val policy = StrictMode.allowThreadDiskReads()
        try {
            return action()
        } finally {
            StrictMode.setThreadPolicy(policy)
        }
    }

    /**
     * Ignore strict mode disk reads if that check is enabled.
     *
     * @param action Code that will run with disk reads disabled.
     */
    @JvmStatic
    fun ignoreDiskReadsStrictModeViolation(action: Runnable) {
        val policy = StrictMode.allowThreadDiskReads()
        try {
            action.run()
        } finally {
            StrictMode.setThreadPolicy(policy)
        }
    }

    /**
     * Ignore all strict mode violations.
     *
     * @param action The block of code for which the strict mode violations will be ignored.
     * @return The object that [action] returns.
     */
    @JvmStatic
    fun <T> ignoreStrictModeViolations(action: () -> T): T {
        // Both policies are saved before loosening, so they are restored afterwards even when
        // action throws.
        val threadPolicy = StrictMode.getThreadPolicy()
        val vmPolicy = StrictMode.getVmPolicy()
        try {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
            // The VM policy is process-wide, so VM checks are relaxed for every thread while
            // action runs, not only for this one.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
            return action()
        } finally {
            StrictMode.setThreadPolicy(threadPolicy)
            StrictMode.setVmPolicy(vmPolicy)
        }
    }
}
