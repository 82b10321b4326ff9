package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale

/**
 * Class implementing LRU cache for storing full pages in bitmaps.
 */
class FullPageRenderingCache @JvmOverloads constructor(cacheSize: Int = 10) {

    /**
     * The size counts entries, not bytes, since sizeOf is not overridden; ten full-page bitmaps by
     * default.
     */
    private val bitmapCache = object : LruCache<String, CacheEntry>(cacheSize) {

        /**
         * When an item is removed from the cache we're recycling its backing bitmap.
         */
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry, newValue: CacheEntry?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // Runs on eviction, explicit remove and replacement by put alike, so any entry leaving
            // the cache gives up its bitmap.
            oldValue.managedBitmap.recycleIfOwned()
        }
    }

    private fun getCacheKey(document: PdfDocument, pageIndex: Int): String {
        // One slot per document and page: a new render with other options replaces the older entry
        // instead of sitting beside it.
        return String.format(Locale.getDefault(), "d[%s]p[%d]", document.uid, pageIndex)
    }

    /**
     * Clears all cached bitmaps.
     */
    fun clear() {
        bitmapCache.evictAll()
    }

    /**
     * @param renderOptions Render options the bitmap should be compatible with.
     * @return Returns cached bitmap (or null if no compatible bitmap is cached).
     */
    fun getBitmap(renderOptions: InternalPageRenderConfig): Bitmap? {
        val cacheEntry = bitmapCache.get(getCacheKey(renderOptions.document, renderOptions.pageIndex))
        if (cacheEntry == null) {
            return null
        }
        // Locks on the bitmap so the check and return do not interleave with other code holding
        // the same bitmap monitor.
        synchronized(cacheEntry.bitmap) {
            // A cached bitmap rendered with other options is treated as a miss but stays cached
            // until replaced or evicted.
            return if (cacheEntry.isCompatible(renderOptions)) cacheEntry.bitmap else null
        }
    }

    fun invalidateForPage(document: PdfDocument, pageIndex: Int) {
        bitmapCache.remove(getCacheKey(document, pageIndex))
    }

    fun putBitmap(renderOptions: InternalPageRenderConfig, bitmap: ManagedBitmap) {
        bitmapCache.put(getCacheKey(renderOptions.document, renderOptions.pageIndex), CacheEntry(bitmap, renderOptions))
    }
}
