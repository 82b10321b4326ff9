/*
 * Counts the holders of one bitmap under the object's lock, so holders on different threads can
 * take and release it. The reuse constructor takes the given bitmap as it is, whatever its size,
 * and creates a new ARGB_8888 bitmap only when none is given.
 */
package com.pspdfkit.internal.utilities.bitmap

import android.graphics.Bitmap
import android.util.Size

/**
 * A bitmap shared by reference count: whoever makes it holds it, each further holder calls
 * [incrementRefCount], and every holder later calls [recycleIfOwned]; the bitmap is recycled when
 * the last holder lets go.
 */
class ManagedBitmap(val bitmap: Bitmap) {
    private var refCount = 1

    /** Wraps [reuseBitmap], or a new bitmap of [size] when there is none to reuse. */
    constructor(reuseBitmap: Bitmap?, size: Size) :
        this(reuseBitmap ?: Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888))

    @Synchronized
    fun incrementRefCount() {
        refCount++
    }

    @Synchronized
    fun recycleIfOwned() {
        // The isRecycled check keeps a bitmap that was recycled elsewhere from being recycled
        // again; calls past zero only push the count lower.
        if (--refCount <= 0 && !bitmap.isRecycled) bitmap.recycle()
    }
}
