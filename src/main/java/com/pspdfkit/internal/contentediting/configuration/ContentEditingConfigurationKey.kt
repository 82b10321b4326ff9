/*
 * Typed keys that are equal only to themselves, since no equals is overridden; each companion
 * instance names one setting.
 */
package com.pspdfkit.internal.contentediting.configuration

internal class ContentEditingConfigurationKey<T> {
    /**
     * Unchecked cast: a stored value of the wrong type fails only where the caller uses the
     * result.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T = obj as T

    companion object {
        @JvmField val CUSTOM_COLOR_PICKER_ENABLED: ContentEditingConfigurationKey<Boolean> = ContentEditingConfigurationKey()

        @JvmField val DEFAULT_FILL_COLOR: ContentEditingConfigurationKey<Int> = ContentEditingConfigurationKey()

        @JvmField val AVAILABLE_FILL_COLORS: ContentEditingConfigurationKey<List<Int>?> = ContentEditingConfigurationKey()
    }
}
