/*
 * Tells measurement annotations apart by what they measure: a distance, a perimeter or an area.
 */
package com.pspdfkit.annotations.measurements;

/** What a measurement annotation measures. */
public enum MeasurementMode {
    DISTANCE,
    PERIMETER,
    AREA
}
