/*
 * Keeps two synchronized free lists of ARGB_8888 bitmaps. One holds bitmaps of any size, looked up
 * by exact size and capped at eight; the other holds tiles of the single size set by
 * initializeBitmapTilePool. A bitmap handed out is removed from its list, so the caller holds it
 * until it is put back.
 */
package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap

/** Reuses bitmaps of page renderings and of the page tiles, so that scrolling allocates few new ones. */
internal class BitmapPool {
    private val bitmaps = ArrayList<Bitmap>()
    private val tileBitmaps = ArrayList<Bitmap>()
    private var tileWidth = 0
    private var tileHeight = 0

    /** A bitmap of the given size, reused from the pool when one fits. */
    @Synchronized
    fun getBitmap(width: Int, height: Int): Bitmap {
        // Matches exact size only, and a recycled bitmap in the list is never handed out.
        val index = bitmaps.indexOfFirst { it.width == width && it.height == height && !it.isRecycled }
        return if (index >= 0) bitmaps.removeAt(index) else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    @Synchronized
    fun putBitmap(bitmap: Bitmap?) {
        // Once eight are pooled, returned bitmaps are simply not kept.
        if (bitmap != null && !bitmap.isRecycled && bitmaps.size < MAX_POOLED_BITMAPS) bitmaps.add(bitmap)
    }

    /** Sets the size of the tile bitmaps; pooled tiles of another size are dropped. */
    @Synchronized
    fun initializeBitmapTilePool(width: Int, height: Int) {
        if (width != tileWidth || height != tileHeight) {
            tileBitmaps.clear()
            tileWidth = width
            tileHeight = height
        }
    }

    /** A tile bitmap, or null before [initializeBitmapTilePool]. */
    val tileBitmap: Bitmap?
        @Synchronized get() = when {
            tileWidth <= 0 || tileHeight <= 0 -> null
            // Takes from the end of the list, which is the most recently returned tile.
            tileBitmaps.isNotEmpty() -> tileBitmaps.removeAt(tileBitmaps.size - 1)
            else -> Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888)
        }

    @Synchronized
    fun putTileBitmap(bitmap: Bitmap?) {
        // Tiles of an older size, returned after a resize, are not kept.
        if (bitmap != null && bitmap.width == tileWidth && bitmap.height == tileHeight && !bitmap.isRecycled) tileBitmaps.add(bitmap)
    }

    @Synchronized
    fun clear() {
        // The tile size stays set, so tileBitmap goes on creating tiles of that size.
        bitmaps.clear()
        tileBitmaps.clear()
    }

    private companion object {
        const val MAX_POOLED_BITMAPS = 8
    }
}
