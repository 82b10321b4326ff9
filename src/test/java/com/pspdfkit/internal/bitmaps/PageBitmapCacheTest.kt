/*
 * Tests PageBitmapCache over a real NativePageCache plus its two in-process caches, the
 * low-resolution one and FullPageRenderingCache. Entries go straight into the native cache under
 * the key getPageCacheKey builds from a document uid and a page. Presence is checked by asking
 * getPageRenderingFromCache to fill a new bitmap. Invalidations return completables that remove
 * nothing until subscribed, so the tests call blockingAwait before checking. Once a
 * ManagedBitmap's maker calls recycleIfOwned, the cache holding it is the one that recycles it.
 */
package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import android.util.Size
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.testDocument
import com.pspdfkit.internal.jni.NativePageCache
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageBitmapCacheTest {
    private val document = testDocument(pageCount = 3)
    private val nativeCache = NativePageCache.create(1 shl 20)
    private val cache = PageBitmapCache(nativeCache)

    private fun bitmap() = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    /**
     * Puts a fresh 4 x 4 bitmap into the native cache directly, with no rendering involved.
     */
    private fun put(document: InternalPdfDocument, page: Int) = nativeCache.put(cache.getPageCacheKey(document.uid, page), bitmap())
    /**
     * A fresh bitmap and a default rendering config are passed; only the hit result is used.
     */
    private fun isCached(document: InternalPdfDocument, page: Int) =
        cache.getPageRenderingFromCache(bitmap(), document, page, NativePageRenderingConfig())

    @Test
    fun invalidatingAPageRemovesOnlyThatPageOnceSubscribed() {
        put(document, 1)
        // A second entry of the same document that must survive the invalidation of page 1.
        put(document, 10)
        val invalidation = cache.invalidateForPage(document, 1)
        // Still cached, because the returned completable has not been subscribed yet.
        assertTrue(isCached(document, 1))
        invalidation.blockingAwait()
        assertFalse(isCached(document, 1))
        assertTrue(isCached(document, 10))
    }

    @Test
    fun invalidatingADocumentRemovesAllItsPagesFromBothCaches() {
        val other = testDocument()
        (0..2).forEach { put(document, it) }
        put(other, 0)
        val lowRes = ManagedBitmap(bitmap())
        val config = InternalPageRenderConfig(document, 2, Size(4, 4))
        cache.lowResBitmapCache.putBitmap(config, lowRes)
        // The maker lets go, so the cache is the last holder.
        lowRes.recycleIfOwned()

        cache.invalidateForDocument(document).blockingAwait()
        // Pages 0 to 2 of document are gone while the other document's page 0 remains.
        assertEquals(listOf(false, false, false, true), (0..2).map { isCached(document, it) } + isCached(other, 0))
        assertNull(cache.lowResBitmapCache.getBitmap(config))
        // Invalidation recycled the low-resolution bitmap, since the cache was its last holder.
        assertTrue(lowRes.bitmap.isRecycled)
    }

    @Test
    fun aFullPageEntryIsReplacedPerPageAndMissesOnOtherRenderOptions() {
        val fullPages = FullPageRenderingCache()
        val plain = InternalPageRenderConfig(document, 0, Size(4, 4))
        // Same page, differing only in invertColors.
        val inverted = plain.copy(invertColors = true)
        val first = ManagedBitmap(bitmap())
        val second = ManagedBitmap(bitmap())

        fullPages.putBitmap(plain, first)
        first.recycleIfOwned()
        assertSame(first.bitmap, fullPages.getBitmap(plain))
        // A lookup with other render options misses, even on the same page.
        assertNull(fullPages.getBitmap(inverted))
        fullPages.putBitmap(inverted, second)
        // Storing the inverted rendering replaces the page's entry and recycles the earlier
        // bitmap, whose maker had already let go.
        assertTrue(first.bitmap.isRecycled)
        assertNull(fullPages.getBitmap(plain))
        assertSame(second.bitmap, fullPages.getBitmap(inverted))
        // Page invalidation clears the entry whatever its render options.
        fullPages.invalidateForPage(document, 0)
        assertNull(fullPages.getBitmap(inverted))
    }
}
