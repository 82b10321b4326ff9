/*
 * Converts a length or area value between UnitTo units by multiplying it into meters with a factor
 * from toMeters and out of meters with a factor from fromMeters. convertUnit is the only entry
 * point, and the two maps are read-only lookups built from the constants.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.Scale.UnitTo

internal object Converters {

    private const val IN_TO_M = 0.025400002f
    private const val M_TO_IN = 39.3701f
    private const val FT_TO_M = 0.3048f
    private const val M_TO_FT = 3.28084f
    private const val YD_TO_M = 0.9144027f
    private const val M_TO_YD = 1.09361f
    private const val MI_TO_M = 1609.344f
    private const val M_TO_MI = 0.0006213712f
    private const val MM_TO_M = 0.001f
    private const val M_TO_MM = 1000.0f
    private const val IN_TO_MM = 25.4f
    private const val CM_TO_M = 0.01f
    private const val M_TO_CM = 100.0f
    private const val KM_TO_M = 1000.0f
    /**
     * Derived as 1 / 1000, which is 0.001.
     */
    private const val M_TO_KM = 1 / KM_TO_M

    // Converts through meters; for squared (area) values each factor is applied twice.
    fun convertUnit(from: UnitTo, to: UnitTo, value: Float, isSquared: Boolean): Float {
        // Because this returns before either map lookup, a unit missing from both maps still
        // passes when from and to match.
        if (from == to) {
            return value
        }

        // A UnitTo value with no entry in the maps throws IllegalArgumentException.
        val fromConversion = toMeters[from] ?: throw IllegalArgumentException("Unrecognised unit $from")
        val toConversion = fromMeters[to] ?: throw IllegalArgumentException("Unrecognised unit $to")

        // Example: 2 ft² to m² gives 2 × 0.3048 × 0.3048 ≈ 0.1858, and the from-meters factor of 1
        // for M then leaves it unchanged.
        var result = value * fromConversion
        result = if (isSquared) result * fromConversion else result
        result = result * toConversion

        return if (isSquared) result * toConversion else result
    }

    private val toMeters = mapOf(
        UnitTo.IN to IN_TO_M,
        UnitTo.FT to FT_TO_M,
        UnitTo.YD to YD_TO_M,
        UnitTo.MI to MI_TO_M,
        UnitTo.MM to MM_TO_M,
        UnitTo.CM to CM_TO_M,
        UnitTo.M to 1.0f,
        UnitTo.KM to KM_TO_M,
    )

    private val fromMeters = mapOf(
        UnitTo.IN to M_TO_IN,
        UnitTo.FT to M_TO_FT,
        UnitTo.YD to M_TO_YD,
        UnitTo.MI to M_TO_MI,
        UnitTo.MM to M_TO_MM,
        UnitTo.CM to M_TO_CM,
        UnitTo.M to 1.0f,
        UnitTo.KM to M_TO_KM,
    )
}
