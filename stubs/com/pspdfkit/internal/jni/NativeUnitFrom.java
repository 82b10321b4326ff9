// Stand-in for the native PDF engine, which can't be had: page units of a measurement scale, in PDF points each.
package com.pspdfkit.internal.jni;

public enum NativeUnitFrom {
    IN(72.0),
    MM(72.0 / 25.4),
    CM(72.0 / 2.54),
    PT(1.0);

    final double points;

    NativeUnitFrom(double points) {
        this.points = points;
    }
}
