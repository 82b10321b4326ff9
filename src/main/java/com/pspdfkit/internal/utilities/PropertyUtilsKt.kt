@file:JvmName("PropertyUtilsKt")

package com.pspdfkit.internal.utilities

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This delegate is called only when the value being set is different than the current one. See [Delegates.observable] if you want to always be called.
 *
 * @param onChange The callback to call on value change.
 * @param initialValue The initial delegate value.
 */
internal inline fun <T> onChange(initialValue: T, crossinline onChange: (newValue: T) -> Unit): ReadWriteProperty<Any?, T> = object : ObservableProperty<T>(initialValue) {
    // Runs after the new value is stored. Equality uses equals, so assigning an equal but distinct
    // object does not trigger onChange.
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        if (oldValue != newValue) {
            onChange(newValue)
        }
    }
}
