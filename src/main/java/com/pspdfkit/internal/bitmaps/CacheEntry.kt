package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * Cache entry wrapping information about rendered bitmap and options used to render it.
 */
internal class CacheEntry(val managedBitmap: ManagedBitmap, renderOptions: InternalPageRenderConfig) {

    /**
     * Takes a reference on the bitmap for as long as the entry lives, so the cache can release it
     * with recycleIfOwned on eviction.
     */
    init {
        managedBitmap.incrementRefCount()
    }

    val renderOptionsHash: Int = FullPageRenderingCacheKt.calculateCacheHash(renderOptions)

    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    /**
     * Checks if provided render options match bitmap.
     */
    fun isCompatible(renderOptions: InternalPageRenderConfig): Boolean {
        // Only the hash of the options is kept, so two configs that hash equally count as
        // compatible.
        return FullPageRenderingCacheKt.calculateCacheHash(renderOptions) == renderOptionsHash
    }
}
