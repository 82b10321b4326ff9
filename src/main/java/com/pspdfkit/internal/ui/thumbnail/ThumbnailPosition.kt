package com.pspdfkit.internal.ui.thumbnail

import com.pspdfkit.utils.Size

/**
 * Immutable result of one layout pass. The x coordinate is measured from the start of the strip,
 * in pixels.
 */
internal data class ThumbnailPosition(
    /**
     * Page index to display the thumbnail for.
     */
    val pageIndex: Int,

    /**
     * Start coordinate in the provided coordinate space for the thumbnail.
     */
    val thumbnailPositionX: Int,

    /**
     * Size of the thumbnail.
     */
    val thumbnailSize: Size
)
