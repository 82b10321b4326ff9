package com.pspdfkit.internal.rendering.options

import android.graphics.Point
import android.util.Size

/**
 * Options for controlling region rendering.
 */
data class RegionRenderOptions(
    /**
     * Offset of top left corner within the render target.
     */
    val offset: Point = Point(0, 0),

    /**
     * Full size of the page in pixels at the render scale.
     */
    val fullPageSize: Size = Size(0, 0),
)
