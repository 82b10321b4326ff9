package com.pspdfkit.internal.views.page.subview

import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.datastructures.area
import com.pspdfkit.internal.datastructures.times
import kotlin.math.sqrt

object LowResSubviewHelpers {

    /**
     * Scales the page view size down so that its pixel count does not exceed [maximumRenderPixelCount].
     * Returns a zero size if either the page area or the pixel limit is zero.
     */
    @JvmStatic
    fun calculateLowResBitmapSize(pageViewSize: InternalSize, maximumRenderPixelCount: Int): InternalSize {
        if (pageViewSize.area() == 0 || maximumRenderPixelCount == 0) {
            return InternalSize.zero
        }
        // Width times height can overflow Int for very large sizes.
        val pageViewPixelCount: Int = pageViewSize.width * pageViewSize.height
        // Both sides are scaled by the square root of the ratio, so the area shrinks by the ratio
        // itself. For example, 2000×1000 with a limit of 500000 gives a factor of 0.5, resulting
        // in 1000×500.
        return if (pageViewPixelCount > maximumRenderPixelCount) {
            pageViewSize * sqrt(maximumRenderPixelCount.toFloat() / pageViewPixelCount.toFloat())
        } else {
            pageViewSize
        }
    }
}
