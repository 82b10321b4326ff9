@file:JvmName("CollectionsKt")

package com.pspdfkit.internal.utilities

/**
 * Returns an [ArrayList] of all elements.
 */
internal fun <E> Collection<E>.toArrayList(): ArrayList<E> {
    // Always makes a new list, so later changes to it don't affect the source collection.
    return ArrayList(this)
}
