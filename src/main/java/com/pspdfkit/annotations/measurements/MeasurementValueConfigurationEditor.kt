/*
 * Keeps an ordered list of configurations without duplicates and hands out copies, so callers
 * can't change it.
 */
package com.pspdfkit.annotations.measurements

/** The measurement scales saved while a document is shown; the scale picker of measurement tools offers them again. */
class MeasurementValueConfigurationEditor {
    /**
     * Grows only through add; nothing here removes entries.
     */
    private val saved = mutableListOf<MeasurementValueConfiguration>()

    /** The saved configurations, oldest first. */
    val configurations: List<MeasurementValueConfiguration>
        get() = saved.toList()

    /** Saves the configuration unless an equal one is saved already. */
    fun add(configuration: MeasurementValueConfiguration) {
        // Uses data class equality, so the same scale and precision under another name is still
        // added as a new entry.
        if (configuration !in saved) saved.add(configuration)
    }
}
