/*
 * Keeps listeners in a copy-on-write set, so an iteration works on a snapshot and listeners may
 * add or remove themselves while being notified. Each real change passes the live set to the
 * optional callback, which lets an owner react, for example, when the first listener arrives or
 * the last one leaves.
 */
package com.pspdfkit.internal.utilities

import java.util.concurrent.CopyOnWriteArraySet

/**
 * A thread-safe set of listeners, iterated in the order they were added. The optional callback
 * hears of every change with the listeners then held.
 */
class ListenerCollection<T> @JvmOverloads constructor(
    private val onListenersChanged: OnListenersChangedListener<T>? = null,
) : Iterable<T> {
    private val listeners = CopyOnWriteArraySet<T>()

    fun interface OnListenersChangedListener<T> {
        fun onListenersChanged(listeners: Set<T>)
    }

    fun add(listener: T) {
        // A duplicate add changes nothing and so reports nothing; removing a listener that isn't
        // held is silent in the same way.
        if (listeners.add(listener)) onListenersChanged?.onListenersChanged(listeners)
    }

    fun remove(listener: T) {
        if (listeners.remove(listener)) onListenersChanged?.onListenersChanged(listeners)
    }

    fun clear() {
        listeners.clear()
        // Unlike add and remove, clear always reports, even when the set was already empty.
        onListenersChanged?.onListenersChanged(listeners)
    }

    /** The listeners now held. */
    fun get(): Set<T> = listeners

    fun isEmpty(): Boolean = listeners.isEmpty()

    fun isNotEmpty(): Boolean = listeners.isNotEmpty()

    override fun iterator(): Iterator<T> = listeners.iterator()
}
