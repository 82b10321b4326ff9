/*
 * Answers the fill-colour questions from a key-value map, reading each property from the map again
 * on every access.
 */
package com.pspdfkit.internal.contentediting.configuration

import android.graphics.Color
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.utilities.PresentationUtils

/** The content-editing configuration in [map], with the annotation pickers' colours and black text where it sets none. */
internal class ContentEditingConfiguration(private val map: ContentEditingConfigurationMap = ContentEditingConfigurationMap()) :
    ContentEditingFillColorConfiguration {
    /**
     * Only a missing entry falls back, through ?:, so an empty list set in the map is kept as
     * empty.
     */
    override val availableFillColors: List<Int>
        get() = map[ContentEditingConfigurationKey.AVAILABLE_FILL_COLORS] ?: PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS

    /**
     * Read through the map's default-value lookup, so an unset key gives black.
     */
    override val defaultFillColor: Int
        get() = map[ContentEditingConfigurationKey.DEFAULT_FILL_COLOR, Color.BLACK]

    /**
     * The custom colour picker is on unless the map turns it off.
     */
    override fun customColorPickerEnabled() = map[ContentEditingConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true]
}
