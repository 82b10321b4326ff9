package com.pspdfkit.internal.utilities

/** A set that keeps its elements in the order they were first added. */
class OrderedSet<T>(initialCapacity: Int) : LinkedHashSet<T>(initialCapacity)
