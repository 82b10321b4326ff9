package com.pspdfkit.internal.utilities

import android.content.Context

object DeviceUtils {
    /** The pixel count of a whole-page preview: as many pixels as the screen has. */
    @JvmStatic
    fun getOptimalLowResRenderPixelCount(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels * metrics.heightPixels
    }
}
