/*
 * Answers size questions from the current screen metrics and configuration. isTablet uses the
 * smaller screen side, so rotation does not change its answer.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes

object DeviceUtils {
    /** The pixel count of a whole-page preview: as many pixels as the screen has. */
    @JvmStatic
    fun getOptimalLowResRenderPixelCount(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // A 1080 × 1920 screen gives 2,073,600 pixels.
        return metrics.widthPixels * metrics.heightPixels
    }

    /** Whether the device is a tablet: its screen is at least 600 dp in both directions. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Whether the screen is at least as wide and as high as the given dimensions of a dialog. */
    @JvmStatic
    fun hasSpaceForDialog(resources: Resources, @DimenRes dialogWidth: Int, @DimenRes dialogHeight: Int): Boolean {
        // The dimension resources are converted to pixels to compare with the display metrics,
        // which are in pixels.
        val metrics = resources.displayMetrics
        return metrics.widthPixels >= resources.getDimensionPixelSize(dialogWidth) &&
            metrics.heightPixels >= resources.getDimensionPixelSize(dialogHeight)
    }
}
