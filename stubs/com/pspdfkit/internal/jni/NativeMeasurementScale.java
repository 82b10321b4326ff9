// Stand-in for the native PDF engine, which can't be had: a measurement scale, valueFrom page units to valueTo real units.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeMeasurementScale {
    final NativeUnitFrom unitFrom;
    final double valueFrom;
    final double valueTo;

    public NativeMeasurementScale(@NonNull NativeUnitFrom unitFrom, double valueFrom, double valueTo) {
        this.unitFrom = unitFrom;
        this.valueFrom = valueFrom;
        this.valueTo = valueTo;
    }

    /** Real units per PDF point. */
    double factor() {
        return valueTo / valueFrom / unitFrom.points;
    }
}
