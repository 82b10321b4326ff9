package com.pspdfkit.internal.contentediting.configuration

internal class ContentEditingConfigurationMap {

    private val properties = HashMap<ContentEditingConfigurationKey<*>, Any>()

    /**
     * @param key The key.
     * @param defaultValue The default value.
     * @return The property value if any or the [defaultValue] otherwise.
     */
    operator fun <T> get(key: ContentEditingConfigurationKey<T>, defaultValue: T): T {
        // A missing key and a key whose stored value was null both fall back to the default.
        val value = properties[key]
        return if (value != null) {
            key.cast(value)
        } else {
            defaultValue
        }
    }

    /**
     * Sets the value for the specific key.
     *
     * @param key The key.
     * @param value The property value.
     */
    fun <T> put(key: ContentEditingConfigurationKey<T>, value: T): ContentEditingConfigurationMap {
        // A null value cannot be put into this map, because the cast to Any throws.
        properties[key] = value as Any
        return this
    }

    /**
     * Returns null when the key was never set, so callers must supply their own fallback.
     */
    operator fun <T> get(key: ContentEditingConfigurationKey<T>): T? {
        val value = properties[key]
        return value?.let { key.cast(it) }
    }
}
