/*
 * Turns a measured float into display text. The primary part uses the scale's unitTo at
 * properties.precision, and when a secondary unit is set the value is converted with Converters
 * and appended in parentheses. Decimal precisions go through shared HALF_UP DecimalFormat
 * instances. Inch precisions go through getFraction and formatFraction, which split FT and YD
 * values into yards, feet and inches and render the remainder as a reduced fraction. Unit suffixes
 * come from getUnitString.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import java.math.RoundingMode
import java.text.DecimalFormat

internal class Formatter {
    companion object FormatterCompanion {

        val fractionToFormatted: Map<String, String> = mapOf(
            "1/2" to "½",
            "1/4" to "¼",
            "3/4" to "¾",
            "1/8" to "⅛",
            "3/8" to "⅜",
            "5/8" to "⅝",
            "7/8" to "⅞",
        )

        /**
         * A known fraction becomes one glyph; any other, such as 3/16, stays as text with a thin
         * space (U+2009) before it so it is kept apart from the whole inches.
         */
        private fun formatFraction(key: String) = fractionToFormatted.getOrElse(key) { key }.let { value ->
            if (value == key) "\u2009" + key else value
        }

        fun format(properties: MeasurementProperties, value: Float): String {

            // first item - main value convert and format
            val first = format(properties, value, false)

            // second item - secondary value convert and format
            val second = properties.secondaryUnit?.let { _ ->
                val convertedValue = getSecondaryValue(properties, value)
                // value is in the scale's unitTo, so it is converted to the secondary unit before
                // formatting; area mode squares the conversion factors.
                format(properties, convertedValue, isSecondary = true)
            }

            // pass through - if there is no second unit
            if (second == null) {
                return first
            }

            return "$first ($second)"
        }

        /**
         * The # patterns drop trailing zeros, so TWO_DP prints 2.50 as 2.5 and 3.0 as 3.
         */
        val fourDp = DecimalFormat("#.####")
        val threeDp = DecimalFormat("#.###")
        val twoDp = DecimalFormat("#.##")
        val oneDp = DecimalFormat("#.#")
        val whole = DecimalFormat("#")

        init {
            // HALF_UP replaces DecimalFormat's default HALF_EVEN, so WHOLE formats 0.5 as 1 rather
            // than 0.
            val roundingMode = RoundingMode.HALF_UP
            whole.roundingMode = roundingMode
            oneDp.roundingMode = roundingMode
            twoDp.roundingMode = roundingMode
            threeDp.roundingMode = roundingMode
            fourDp.roundingMode = roundingMode
        }

        /**
         * The !! holds because the only caller runs inside secondaryUnit?.let.
         */
        private fun getSecondaryValue(properties: MeasurementProperties, value: Float): Float {
            return Converters.convertUnit(
                properties.scale.unitTo,
                properties.secondaryUnit!!.unit,
                value,
                properties.mode == MeasurementMode.AREA
            )
        }

        private fun format(properties: MeasurementProperties, value: Float, isSecondary: Boolean): String {
            val precision = if (isSecondary) {
                // A secondary unit with no precision, or no secondary unit at all, falls back to
                // TWO_DP.
                properties.secondaryUnit?.precision ?: MeasurementPrecision.TWO_DP
            } else {
                properties.precision
            }
            return when (precision) {
                MeasurementPrecision.WHOLE -> whole.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.ONE_DP -> oneDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.TWO_DP -> twoDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.THREE_DP -> threeDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.FOUR_DP -> fourDp.format(value) + getUnit(properties, isSecondary)
                // The inch precisions pass the number of steps per inch: 1, 2, 4, 8 or 16.
                MeasurementPrecision.WHOLE_INCH -> getFraction(properties, value, 1, isSecondary)
                MeasurementPrecision.HALVES_INCH -> getFraction(properties, value, 2, isSecondary)
                MeasurementPrecision.QUARTERS_INCH -> getFraction(properties, value, 4, isSecondary)
                MeasurementPrecision.EIGHTHS_INCH -> getFraction(properties, value, 8, isSecondary)
                MeasurementPrecision.SIXTEENTHS_INCH -> getFraction(properties, value, 16, isSecondary)
            }
        }

        private fun getFraction(
            properties: MeasurementProperties,
            value: Float,
            denominator: Int,
            isSecondary: Boolean
        ): String {
            val fractionUnit = if (isSecondary) properties.secondaryUnit?.unit ?: UnitTo.IN else properties.scale.unitTo
            return formatFraction(properties.mode, fractionUnit, value, denominator)
        }

        private fun formatFraction(
            mode: MeasurementMode,
            unit: UnitTo,
            value: Float,
            denominator: Int
        ): String {

            // If it's an area, ignore fractions and simply show the value & units
            if (mode == MeasurementMode.AREA) {
                // The inch precision is replaced by two decimals, so 12.345 shows as 12.35
                // followed by the squared unit.
                return twoDp.format(value) + getUnitString(mode, unit)
            }

            // Split the value into whole yards, feet and inches, keeping the remaining fraction of an inch
            var inches = value.toInt()
            // Both the whole part and the remainder come from truncation toward zero, so a
            // negative value keeps a negative remainder.
            var fraction = value % 1
            var yards = 0
            val feet: Int
            when (unit) {
                UnitTo.FT -> {
                    // Example: 5.7 ft gives feet 5, totalInches about 8.4, inches 8 and fraction
                    // 0.4; at EIGHTHS_INCH that renders as 5'-8⅜".
                    val totalInches = fraction * 12f
                    fraction = totalInches % 1
                    feet = inches
                    inches = totalInches.toInt()
                }
                UnitTo.YD -> {
                    // Example: 2.5 yd gives yards 2, totalFeet 1.5, feet 1, inches 6 and no
                    // fraction, which renders as 2 yd 1'-6" with thin spaces.
                    val totalFeet = fraction * 3f
                    feet = totalFeet.toInt()
                    val totalInches = totalFeet % 1 * 12f
                    fraction = totalInches % 1
                    yards = inches
                    inches = totalInches.toInt()
                }
                else -> feet = 0
            }

            // Zero whole inches print nothing, so 0.5 in at HALVES_INCH shows only ½".
            var inchDisplayString = if (inches != 0) inches.toString() else ""
            val fractionDisplayString = getFractionString(fraction, denominator)
            if (fractionDisplayString.isNotEmpty()) {
                inchDisplayString += fractionDisplayString
            }
            val yardDisplayString = if (yards != 0) "$yards\u2009yd\u2009" else ""
            val feetDisplayString = if (feet != 0) {
                // Attach a dash when inches follow the feet
                if (inchDisplayString.isNotEmpty()) "$feet'-" else "$feet'"
            } else {
                ""
            }
            // The inch mark appears only when there is an inch or fraction part, so 6.0 ft prints
            // 6'; a zero value in IN, FT or YD yields an empty string.
            val inchesWithSuffix = if (inchDisplayString.isNotEmpty()) "$inchDisplayString\"" else ""

            return when (unit) {
                UnitTo.FT -> feetDisplayString + inchesWithSuffix
                UnitTo.YD -> yardDisplayString + feetDisplayString + inchesWithSuffix
                UnitTo.IN -> inchesWithSuffix
                else -> inchDisplayString + getUnitString(mode, unit)
            }
        }

        /// Returns a displayable string of the fractional part of a value in steps of 1/`maxInchFraction`
        private fun getFractionString(value: Float, maxInchFraction: Int): String {
            val inchFraction = value % 1
            val inchIdentifier = maxInchFraction * inchFraction

            // Truncation rounds down to the step below: 0.4 at 8 steps gives 3.2, so n is 3 and
            // the result is ⅜.
            var n = inchIdentifier.toInt()
            var d = maxInchFraction
            val rawFraction = if (inchFraction > 0) {
                val fractionBase = 1

                // Get and reduce the fraction
                val gcd = n.toBigInteger().gcd(d.toBigInteger()).toInt()
                // Reduction: 4/8 has gcd 4 and becomes 1/2, which shows as ½; 3/16 has gcd 1 and
                // stays as text.
                if (gcd > fractionBase) {
                    d /= gcd
                    n /= gcd
                }
                if (n != d) {
                    formatFraction("$n/$d")
                } else {
                    ""
                }
            } else {
                ""
            }

            // When n is 0, gcd(0, d) is d, so the reduction yields 0/1, and this check hides that
            // result. It happens for 0.1 at 8 steps and for every fraction at WHOLE_INCH.
            return if (n != 0) {
                rawFraction
            } else {
                ""
            }
        }

        // The unit abbreviation of the primary or secondary unit of the measurement
        private fun getUnit(properties: MeasurementProperties, isSecondary: Boolean): String {
            val unit = if (isSecondary) properties.secondaryUnit?.unit ?: UnitTo.IN else properties.scale.unitTo
            return getUnitString(properties.mode, unit)
        }
    }
}
