package com.pspdfkit.internal.utilities

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter that limits the count of digits after a decimal separator and the range of the entered value.
 *
 * @param minimumValue The minimum allowed value.
 * @param maximumValue The maximum allowed value.
 * @param decimalDigits The maximum amount of decimal places.
 */
internal class DecimalDigitsInputFilter
/**
 * The default minimum is the most negative finite float, so by default zero and
 * negative values pass the range check.
 */
constructor(private val decimalDigits: Int, private val minimumValue: Float = -Float.MAX_VALUE, private val maximumValue: Float = Float.MAX_VALUE) : InputFilter {

    private fun isInRange(newText: Float): Boolean {
        val min = minimumValue
        val max = maximumValue

        // Value must lie within the allowed bounds.
        return newText <= max && min <= newText
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

        // Filter is applied to selected text, don't break replacing other values by ignoring.
        val isReplacingExistingValue = dend - dstart == dest.length
        // When the whole text is selected and replaced, the edit passes unchecked, including range
        // and digit limits.
        if (isReplacingExistingValue) {
            return null
        }

        // Find the decimal separator.
        var decimalSeparatorIndex = -1
        for (i in dest.indices) {
            val c = dest[i]
            // Only the first separator counts; dot and comma are treated the same.
            if (c == '.' || c == ',') {
                decimalSeparatorIndex = i
                break
            }
        }

        var valid = true
        if (decimalSeparatorIndex >= 0) {

            // A second decimal separator is not allowed.
            if (source == "," || source == ".") {
                valid = false
            } else if (dend > decimalSeparatorIndex) {
                // We have a decimal point, check that value doesn't exceed the desired decimal points.

                // Amount of decimal digits after the decimal separator.
                val decimalDigits = dest.length - decimalSeparatorIndex

                // Amount of decimals is restricted for this input.
                if (decimalDigits > this.decimalDigits) {
                    valid = false
                }
            }
        }

        // A lone separator skips parsing so "1," can be typed; any text that doesn't parse as a
        // float, such as a comma decimal, is rejected.
        if (valid && source != "," && source != ".") {
            valid = try {
                val newValueString = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length)
                isInRange(newValueString.toFloat())
            } catch (e: NumberFormatException) {
                return ""
            }
        }

        return if (valid) {
            // Accept the input unchanged
            null
        } else {
            // Reject the input
            ""
        }
    }
}
