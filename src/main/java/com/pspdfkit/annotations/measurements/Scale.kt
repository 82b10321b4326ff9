/*
 * Maps a length on the page to a real length, with separate page and real units; for example
 * Scale(1, IN, 10, FT) reads 1 in on the page as 10 ft.
 */
package com.pspdfkit.annotations.measurements

/** A measurement scale: [valueFrom] [unitFrom] on the page stand for [valueTo] [unitTo] in reality. */
data class Scale(val valueFrom: Float, val unitFrom: UnitFrom, val valueTo: Float, val unitTo: UnitTo) {

    /** Units of length on the page. */
    enum class UnitFrom(private val label: String) {
        IN("in"), MM("mm"), CM("cm"), PT("pt");

        /**
         * Returns the short label, so a unit can be written straight after a number.
         */
        override fun toString() = label
    }

    /** Units of length in reality; [toString] is the label shown after a value. */
    enum class UnitTo(private val label: String) {
        IN("in"), MM("mm"), CM("cm"), FT("ft"), M("m"), YD("yd"), KM("km"), MI("mi");

        /**
         * For example, 12.5 with FT prints as "12.5 ft" when the value and unit are joined with a
         * space.
         */
        override fun toString() = label
    }
}
