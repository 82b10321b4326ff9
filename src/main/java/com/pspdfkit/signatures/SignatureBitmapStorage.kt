/*
 * Holds no bitmaps, so releasing has nothing to free.
 */
package com.pspdfkit.signatures

/** Where the bitmaps of signatures would be kept; this build keeps none, so there is nothing to release. */
class SignatureBitmapStorage {
    fun release() = Unit
}
