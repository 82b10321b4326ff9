/*
 * Holds configuration values in an EnumMap keyed by AnnotationConfigurationKey. get casts without
 * a check, so asking for the wrong T fails only where the caller uses the value.
 */
package com.pspdfkit.internal.annotations.configuration

import java.util.EnumMap

/** The values of an annotation configuration, by key; a builder fills it and the configuration reads it. */
internal class AnnotationConfigurationMap {
    private val values = EnumMap<AnnotationConfigurationKey, Any?>(AnnotationConfigurationKey::class.java)

    /** The value under [key], or null if none was put; [T] must be the type that was put. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: AnnotationConfigurationKey): T? = values[key] as T?

    fun put(key: AnnotationConfigurationKey, value: Any?) {
        values[key] = value
    }
}
