package com.pspdfkit.internal.annotations.shapedetector

import android.content.Context

/** Recognises shapes in ink drawn by hand, for the magic ink tool. */
internal class ShapeDetector(private val context: Context) {

    companion object {
        /** Shape detection is done by the SDK's own code, so it is supported on every device. */
        @JvmStatic
        fun isSupported(): Boolean = true
    }
}
