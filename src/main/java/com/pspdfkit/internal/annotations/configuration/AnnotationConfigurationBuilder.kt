/*
 * Starts every configuration builder with its supported properties stored and z-index editing
 * switched on. It also gives subclasses a typed way to return themselves from their setters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.AnnotationProperty
import java.util.EnumSet

/** Base of the configuration builders: holds the values in [properties], starting from the supported properties. */
internal abstract class AnnotationConfigurationBuilder<B>(vararg supportedProperties: AnnotationProperty) {
    protected val properties = AnnotationConfigurationMap()

    init {
        // noneOf followed by addAll also works when no properties are passed, whereas
        // EnumSet.copyOf would throw on an empty collection.
        properties.put(
            AnnotationConfigurationKey.SUPPORTED_PROPERTIES,
            EnumSet.noneOf(AnnotationProperty::class.java).apply { addAll(supportedProperties) }
        )
        properties.put(AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED, true)
    }

    /** This builder as the builder interface [B] that its setters return. */
    @Suppress("UNCHECKED_CAST")
    protected fun getThis(): B = this as B

    /**
     * Like the other setters, it stores the value under its key and returns getThis(). Because
     * getThis() uses an unchecked cast, a B that this builder doesn't implement fails only where
     * the result is used.
     */
    fun setMaxThickness(maxThickness: Float): B {
        properties.put(AnnotationConfigurationKey.MAX_THICKNESS, maxThickness)
        return getThis()
    }
}
