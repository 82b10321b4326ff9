/*
 * Pairs a scale and a precision under an optional name; as a data class, equality compares all
 * three, which the editor's duplicate check relies on.
 */
package com.pspdfkit.annotations.measurements

/** A named measurement scale with the precision its values are shown in; [name] is null for one that was never saved. */
data class MeasurementValueConfiguration(val name: String?, val scale: Scale, val precision: MeasurementPrecision) {
    companion object {
        /** 1 in on the page is 1 in, shown with two decimals. */
        @JvmStatic
        fun defaultConfiguration() =
            MeasurementValueConfiguration(null, Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.IN), MeasurementPrecision.TWO_DP)
    }
}
