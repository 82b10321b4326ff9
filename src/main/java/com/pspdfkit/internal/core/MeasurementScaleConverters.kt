package com.pspdfkit.internal.core

import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.jni.NativeMeasurementScale
import com.pspdfkit.internal.jni.NativeUnitFrom

/** The engine's form of a measurement scale. */
internal fun scaleToNativeMeasurementScale(scale: Scale): NativeMeasurementScale =
    NativeMeasurementScale(NativeUnitFrom.valueOf(scale.unitFrom.name), scale.valueFrom.toDouble(), scale.valueTo.toDouble())
