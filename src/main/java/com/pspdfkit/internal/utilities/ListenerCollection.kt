package com.pspdfkit.internal.utilities

import java.util.concurrent.CopyOnWriteArraySet

/** Listeners, each held once, in the order they were added; iterating sees them as they were when it began. */
internal class ListenerCollection<T> : Iterable<T> {
    private val listeners = CopyOnWriteArraySet<T>()

    fun add(listener: T) {
        listeners.add(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun isNotEmpty(): Boolean = listeners.isNotEmpty()

    override fun iterator(): Iterator<T> = listeners.iterator()
}
