/*
 * Keeps native annotations in a bounded least-recently-used map, keyed by the identifier of a
 * holder made on each put. Callers keep the returned holder and pass it back to fetch or remove
 * the annotation. Holders of any other implementation type cause an IllegalStateException.
 */
package com.pspdfkit.internal.annotations

import androidx.collection.LruCache
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

internal class NativeAnnotationCacheImpl(cacheSize: Int)  : NativeAnnotationCache {

    /**
     * Capacity counts entries, because sizeOf is not overridden.
     */
    private val lru = LruCache<Long, NativeAnnotation>(cacheSize)

    override fun putNativeAnnotation(nativeAnnotation: NativeAnnotation, nativeAnnotationManager: NativeAnnotationManager): NativeAnnotationHolder {
        val nativeAnnotationHolderImpl = NativeAnnotationHolderImpl(this, nativeAnnotationManager, nativeAnnotation)
        val nativeCacheId = nativeAnnotationHolderImpl.nativeAnnotationIdentifier
        // An existing entry under the same identifier is replaced.
        lru.put(nativeCacheId, nativeAnnotation)
        return nativeAnnotationHolderImpl
    }

    override fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation? {
        // Cast to Impl to get nativeAnnotationIdentifier for lookup
        return if (nativeAnnotationHolder is NativeAnnotationHolderImpl) {
            // Returns null once the entry was evicted or removed; a hit marks it most recently
            // used.
            lru[getCacheIdentifier(nativeAnnotationHolder)]
        } else {
            throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")
        }
    }

    private fun getCacheIdentifier(nativeAnnotationHolder: NativeAnnotationHolder): Long {
        return if (nativeAnnotationHolder is NativeAnnotationHolderImpl) {
            nativeAnnotationHolder.nativeAnnotationIdentifier
        } else {
            throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")
        }
    }

    override fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder) {
        // Removing an identifier that is no longer cached does nothing.
        lru.remove(getCacheIdentifier(nativeAnnotationHolder))
    }

    override fun getSize(): Int {
        return lru.size()
    }

    override fun clear() {
        lru.evictAll()
    }
}
