/*
 * Picks either decimal places, from none up to four, or an inch fraction from whole inches down to
 * sixteenths.
 */
package com.pspdfkit.annotations.measurements;

/** How precisely a measurement value is shown: decimal places, or fractions of an inch. */
public enum MeasurementPrecision {
    WHOLE,
    ONE_DP,
    TWO_DP,
    THREE_DP,
    FOUR_DP,
    WHOLE_INCH,
    HALVES_INCH,
    QUARTERS_INCH,
    EIGHTHS_INCH,
    SIXTEENTHS_INCH
}
