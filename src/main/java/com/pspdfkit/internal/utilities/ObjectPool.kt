package com.pspdfkit.internal.utilities

import java.util.ArrayDeque

/**
 * A simple object pool.
 *
 * @param <T> the type of object in the pool.
 */
internal class ObjectPool<T> {
    private val pool = ArrayDeque<T>()
    private val itemLimit: Int

    constructor(creator: ObjectCreator<T>, itemLimit: Int) {
        this.creator = creator
        this.itemLimit = itemLimit
    }

    /**
     * When implemented, this is responsible for creating new instances of `T`.
     */
    fun interface ObjectCreator<T> {
        fun create(): T
    }


    private fun trimToSize() {
        var count: Int = pool.size
        while (count > itemLimit) {
            pool.pop()
            --count
        }
    }

    private val creator: ObjectCreator<T>

    /**
     * Retrieves an object from the pool.
     */
    fun getObject(): T {
        return if (this.pool.isEmpty()) {
            creator.create()
        } else {
            pool.pop()
        }
    }

    /**
     * Returns an object to be pooled.
     */
    fun returnObject(`object`: T) {
        pool.add(`object`)
        trimToSize()
    }

    /**
     * Returns objects to be pooled.
     */
    fun returnObjects(pooledObjects: Collection<T>) {
        pool.addAll(pooledObjects)
        trimToSize()
    }
}
