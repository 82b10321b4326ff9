/*
 * Gives typed read access to a configuration map that a builder has filled in; each getter looks
 * up its key and either falls back to a default or requires the value. Optional values fall back
 * to defaults: booleans to false, lists to empty, and the audio settings to fixed values. Values
 * that a configuration type must have go through prepared, which throws when they are missing.
 * Which getters are safe to call therefore depends on which keys the subclass's builder filled in.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/**
 * The getters of all configuration interfaces, read from a built properties map. Each *Impl class
 * implements the interfaces of its type; their values are there once the builder has prepared them.
 */
internal abstract class AnnotationConfigurationAccessors(private val properties: AnnotationConfigurationMap) : AnnotationConfiguration {
    /**
     * Empty when the builder never stored the set.
     */
    override val supportedProperties: Set<AnnotationProperty>
        get() = properties.get(AnnotationConfigurationKey.SUPPORTED_PROPERTIES) ?: emptySet()

    /**
     * A missing value counts as false; the builder base stores true.
     */
    override val isZIndexEditingEnabled: Boolean
        get() = properties.get<Boolean>(AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED) == true

    val isPreviewEnabled: Boolean
        get() = properties.get<Boolean>(AnnotationConfigurationKey.PREVIEW_ENABLED) == true

    val availableColors: List<Int>
        get() = properties.get(AnnotationConfigurationKey.AVAILABLE_COLORS) ?: emptyList()

    /**
     * Required: reading it from a configuration whose builder didn't store it throws
     * IllegalStateException.
     */
    val defaultColor: Int
        get() = prepared(AnnotationConfigurationKey.DEFAULT_COLOR)

    val availableFillColors: List<Int>
        get() = properties.get(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS) ?: emptyList()

    val availableOutlineColors: List<Int>
        get() = properties.get(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS) ?: emptyList()

    fun customColorPickerEnabled(): Boolean = properties.get<Boolean>(AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED) == true

    val minThickness: Float
        get() = prepared(AnnotationConfigurationKey.MIN_THICKNESS)

    val maxThickness: Float
        get() = prepared(AnnotationConfigurationKey.MAX_THICKNESS)

    val defaultThickness: Float
        get() = prepared(AnnotationConfigurationKey.DEFAULT_THICKNESS)

    val minAlpha: Float
        get() = prepared(AnnotationConfigurationKey.MIN_ALPHA)

    val maxAlpha: Float
        get() = prepared(AnnotationConfigurationKey.MAX_ALPHA)

    val defaultAlpha: Float
        get() = prepared(AnnotationConfigurationKey.DEFAULT_ALPHA)

    val borderStylePresets: List<BorderStylePreset>
        get() = properties.get(AnnotationConfigurationKey.BORDER_STYLE_PRESETS) ?: emptyList()

    val availableLineEnds: List<LineEndType>
        get() = properties.get(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS) ?: emptyList()

    val minTextSize: Float
        get() = prepared(AnnotationConfigurationKey.MIN_TEXT_SIZE)

    val maxTextSize: Float
        get() = prepared(AnnotationConfigurationKey.MAX_TEXT_SIZE)

    val availableFonts: List<Font>
        get() = properties.get(AnnotationConfigurationKey.AVAILABLE_FONTS) ?: emptyList()

    val defaultFont: Font
        get() = prepared(AnnotationConfigurationKey.DEFAULT_FONT)

    val isHorizontalResizingEnabled: Boolean
        get() = properties.get<Boolean>(AnnotationConfigurationKey.HORIZONTAL_RESIZING_ENABLED) == true

    val isVerticalResizingEnabled: Boolean
        get() = properties.get<Boolean>(AnnotationConfigurationKey.VERTICAL_RESIZING_ENABLED) == true

    val availableStampPickerItems: List<StampPickerItem>
        get() = properties.get(AnnotationConfigurationKey.STAMP_PICKER_ITEMS) ?: emptyList()

    val audioRecordingSampleRate: Int
        get() = properties.get(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE) ?: DEFAULT_AUDIO_RECORDING_SAMPLE_RATE

    val audioRecordingTimeLimit: Int
        get() = properties.get(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT) ?: DEFAULT_AUDIO_RECORDING_TIME_LIMIT_MS

    /**
     * checkNotNull throws IllegalStateException, with the key named in the message, when the value
     * is absent; T is inferred from the property that calls it.
     */
    private fun <T : Any> prepared(key: AnnotationConfigurationKey): T =
        checkNotNull(properties.get<T>(key)) { "$key is not set: the configuration type does not support it" }

    private companion object {
        /**
         * Used when no sample rate is stored: 22050 samples per second.
         */
        const val DEFAULT_AUDIO_RECORDING_SAMPLE_RATE = 22050
        /**
         * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
         */
        const val DEFAULT_AUDIO_RECORDING_TIME_LIMIT_MS = 5 * 60 * 1000
    }
}
