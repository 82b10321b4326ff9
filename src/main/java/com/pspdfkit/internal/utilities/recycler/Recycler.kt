/*
 * Pools objects for reuse in a list used as a stack, so get returns the object that was handed
 * back most recently.
 */
package com.pspdfkit.internal.utilities.recycler

/**
 * Keeps up to [maxSize] objects for reuse. An object handed back is recycled first when it is
 * [Recyclable]; past the cap it is dropped.
 */
class Recycler<T : Any>(private val maxSize: Int) {
    private val items = ArrayList<T>(maxSize)

    /** A kept object, or a new one from [factory] when none is kept. */
    fun <R> get(factory: () -> R): R {
        // With nothing kept, factory makes a new object, and that object joins the pool only once
        // it is handed back.
        @Suppress("UNCHECKED_CAST")
        return if (items.isEmpty()) factory() else items.removeAt(items.size - 1) as R
    }

    /** Takes the object back for reuse. */
    fun recycle(item: T) {
        (item as? Recyclable)?.recycle()
        // The object is recycled before this check, so even one that is then dropped (pool full,
        // or an equal one already kept) has freed its resources; a maxSize of 0 keeps nothing.
        if (items.size < maxSize && !items.contains(item)) {
            items.add(item)
        }
    }
}
