@file:JvmName("EdgeInsetsUtilsKt")

package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.EdgeInsets

/**
 * Helper method to convert contentEdgeInsets from portrait zero degree to an arbitrary target rotation.
 *
 * @param configurationRotation The rotation of the device.
 * @param targetRotation The target rotation of the EdgeInsets.
 *
 * @return Rotated EdgeInsets
 */
public fun EdgeInsets.rotateEdgeInsets(
    configurationRotation: Int,
    targetRotation: Int,
): EdgeInsets {
    // Adding 360 keeps negative sums positive; for example -90 plus 0 gives 270. Values that
    // aren't multiples of 90 fall back to the unchanged insets.
    val rotation = (configurationRotation + targetRotation + 360) % 360
    return when (rotation) {
        90 -> EdgeInsets(right, top, left, bottom)
        180 -> EdgeInsets(bottom, right, top, left)
        270 -> EdgeInsets(left, bottom, right, top)
        else -> this
    }
}
