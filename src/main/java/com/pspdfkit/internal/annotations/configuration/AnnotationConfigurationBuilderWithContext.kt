/*
 * Fills in the defaults of a tool's annotation configuration just before it is built. A concrete
 * builder passes its context, its tool and its supported properties. Its build method first puts
 * any fixed values into the inherited properties map, then calls prepareForBuild. prepareForBuild
 * adds only keys that are still unset, so anything put earlier wins. The defaults come from
 * PresentationUtils, from the tool (its colour and border presets) and from the system font
 * manager.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** A configuration builder whose defaults depend on the tool and come from the context's resources. */
internal abstract class AnnotationConfigurationBuilderWithContext<B>(
    private val context: Context,
    private val annotationTool: AnnotationTool,
    vararg supportedProperties: AnnotationProperty
) : AnnotationConfigurationBuilder<B>(*supportedProperties) {
    /**
     * A set of the vararg, so each check in prepareForBuild is a set lookup; a property passed
     * twice counts once.
     */
    private val supported = supportedProperties.toSet()

    /** Fills in a default for every value of a supported property that was not set. */
    protected fun prepareForBuild() {
        // A group of keys is filled only for a supported property, so the keys of an unsupported
        // property stay null in the map.
        if (AnnotationProperty.COLOR in supported) {
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_COLOR, PresentationUtils.getDefaultAnnotationColorSetting(context, annotationTool))
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_COLORS, PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS)
        }
        // Line-end fill shares the fill palette, so a builder with either property gets
        // AVAILABLE_FILL_COLORS, and one with both gets it once.
        if (AnnotationProperty.FILL_COLOR in supported || AnnotationProperty.LINE_ENDS_FILL_COLOR in supported) {
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS, PresentationUtils.ANNOTATION_PICKER_DEFAULT_FILL_COLORS)
        }
        if (AnnotationProperty.OUTLINE_COLOR in supported) {
            // Outlines are offered the same palette as the main colour.
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS, PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS)
        }
        // Min, max and default are filled independently. The eraser builder puts its own min and
        // default before this runs, so for it only MAX_THICKNESS comes from here.
        if (AnnotationProperty.THICKNESS in supported) {
            putIfAbsent(AnnotationConfigurationKey.MIN_THICKNESS, PresentationUtils.DEFAULT_MIN_THICKNESS_PT)
            putIfAbsent(AnnotationConfigurationKey.MAX_THICKNESS, PresentationUtils.DEFAULT_MAX_THICKNESS_PT)
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_THICKNESS, PresentationUtils.DEFAULT_THICKNESS_PT)
        }
        if (AnnotationProperty.ANNOTATION_ALPHA in supported) {
            putIfAbsent(AnnotationConfigurationKey.MIN_ALPHA, PresentationUtils.DEFAULT_MIN_ANNOTATION_ALPHA)
            putIfAbsent(AnnotationConfigurationKey.MAX_ALPHA, PresentationUtils.DEFAULT_MAX_ANNOTATION_ALPHA)
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_ALPHA, PresentationUtils.DEFAULT_ANNOTATION_ALPHA)
        }
        if (AnnotationProperty.BORDER_STYLE in supported) {
            putIfAbsent(AnnotationConfigurationKey.BORDER_STYLE_PRESETS, defaultBorderStylePresets())
        }
        if (AnnotationProperty.LINE_ENDS in supported) {
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, LineEndType.values().toList())
        }
        if (AnnotationProperty.TEXT_SIZE in supported) {
            putIfAbsent(AnnotationConfigurationKey.MIN_TEXT_SIZE, PresentationUtils.DEFAULT_MIN_TEXT_SIZE_PT)
            putIfAbsent(AnnotationConfigurationKey.MAX_TEXT_SIZE, PresentationUtils.DEFAULT_MAX_TEXT_SIZE_PT)
        }
        if (AnnotationProperty.FONT in supported) {
            // The standard fonts, which the engine writes, with the typefaces of their files; new text is set in Helvetica.
            val fonts = listOf(InternalFont.Helvetica, InternalFont.Courier, InternalFont.Times)
            // Each standard font is replaced by the system font manager's font of the same name
            // when one is found; otherwise the internal font itself stays, so the list always has
            // three entries.
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_FONTS, fonts.map { Modules.getSystemFontManager().getFontByName(it.name) ?: it })
            // The default is the internal Helvetica itself, not the system font that may stand in
            // its place in the list above.
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_FONT, InternalFont.Helvetica)
        }
        // These two flags are put for every builder, whatever properties it supports.
        putIfAbsent(AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true)
        putIfAbsent(AnnotationConfigurationKey.PREVIEW_ENABLED, true)
    }

    private fun putIfAbsent(key: AnnotationConfigurationKey, value: Any) {
        // A key counts as absent when its value is null, so a null that a builder put is replaced
        // here as well.
        if (properties.get<Any>(key) == null) {
            properties.put(key, value)
        }
    }


    /** Cloudy borders are offered only for closed shapes; lines get solid and dashed ones. */
    private fun defaultBorderStylePresets(): List<BorderStylePreset> {
        val dashed = listOf(BorderStylePreset.DASHED_1_1, BorderStylePreset.DASHED_1_3, BorderStylePreset.DASHED_3_3, BorderStylePreset.DASHED_6_6)
        // Example: SQUARE gets SOLID, CLOUDY and the four dashed presets, six in all; LINE or any
        // other tool gets SOLID and the four dashed, five.
        return when (annotationTool) {
            AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON -> listOf(BorderStylePreset.SOLID, BorderStylePreset.CLOUDY) + dashed
            else -> listOf(BorderStylePreset.SOLID) + dashed
        }
    }
}
