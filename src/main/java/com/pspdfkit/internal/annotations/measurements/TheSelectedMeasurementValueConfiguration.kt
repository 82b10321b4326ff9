/*
 * Holds the scale chosen last in one object field shared by the whole process. It is null until
 * set, and setSelected(null) clears it.
 */
package com.pspdfkit.internal.annotations.measurements

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration

/** The measurement scale picked last, which the scale picker of the next measurement tool starts from. */
internal object TheSelectedMeasurementValueConfiguration {
    private var selected: MeasurementValueConfiguration? = null

    fun getSelected(): MeasurementValueConfiguration? = selected

    fun setSelected(configuration: MeasurementValueConfiguration?) {
        selected = configuration
    }
}
