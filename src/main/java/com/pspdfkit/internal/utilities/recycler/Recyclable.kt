/*
 * Declares the single recycle call that Recycler makes on each object handed back to it.
 */
package com.pspdfkit.internal.utilities.recycler

/** An object that holds resources (bitmaps, views, subscriptions) and frees them when recycled. */
interface Recyclable {
    fun recycle()
}
