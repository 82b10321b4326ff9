package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** A configuration builder whose defaults depend on the tool and come from the context's resources. */
internal abstract class AnnotationConfigurationBuilderWithContext<B>(
    private val context: Context,
    private val annotationTool: AnnotationTool,
    vararg supportedProperties: AnnotationProperty
) : AnnotationConfigurationBuilder<B>(*supportedProperties) {
    private val supported = supportedProperties.toSet()

    /** Fills in a default for every value of a supported property that was not set. */
    protected fun prepareForBuild() {
        if (AnnotationProperty.COLOR in supported) {
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_COLOR, ContextCompat.getColor(context, defaultColorRes()))
        }
        if (AnnotationProperty.THICKNESS in supported) {
            putIfAbsent(AnnotationConfigurationKey.MIN_THICKNESS, 1f)
            putIfAbsent(AnnotationConfigurationKey.MAX_THICKNESS, 40f)
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_THICKNESS, 5f)
        }
        if (AnnotationProperty.ANNOTATION_ALPHA in supported) {
            putIfAbsent(AnnotationConfigurationKey.MIN_ALPHA, 0f)
            putIfAbsent(AnnotationConfigurationKey.MAX_ALPHA, 1f)
            putIfAbsent(AnnotationConfigurationKey.DEFAULT_ALPHA, 1f)
        }
        if (AnnotationProperty.BORDER_STYLE in supported) {
            putIfAbsent(AnnotationConfigurationKey.BORDER_STYLE_PRESETS, defaultBorderStylePresets())
        }
        if (AnnotationProperty.LINE_ENDS in supported) {
            putIfAbsent(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, LineEndType.values().toList())
        }
        putIfAbsent(AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true)
        putIfAbsent(AnnotationConfigurationKey.PREVIEW_ENABLED, true)
    }

    private fun putIfAbsent(key: AnnotationConfigurationKey, value: Any) {
        if (properties.get<Any>(key) == null) {
            properties.put(key, value)
        }
    }

    @ColorRes
    private fun defaultColorRes(): Int = when (annotationTool) {
        AnnotationTool.STRIKEOUT -> R.color.pspdf__color_default_strikeout
        AnnotationTool.UNDERLINE -> R.color.pspdf__color_default_underline
        AnnotationTool.SQUIGGLY -> R.color.pspdf__color_default_squiggle
        AnnotationTool.REDACTION -> R.color.pspdf__color_default_redaction
        AnnotationTool.LINE, AnnotationTool.POLYLINE, AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON ->
            R.color.pspdf__color_default_ink
        else -> R.color.pspdf__color_default_highlight
    }

    /** Cloudy borders are offered only for closed shapes; lines get solid and dashed ones. */
    private fun defaultBorderStylePresets(): List<BorderStylePreset> {
        val dashed = listOf(BorderStylePreset.DASHED_1_1, BorderStylePreset.DASHED_1_3, BorderStylePreset.DASHED_3_3, BorderStylePreset.DASHED_6_6)
        return when (annotationTool) {
            AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON -> listOf(BorderStylePreset.SOLID, BorderStylePreset.CLOUDY) + dashed
            else -> listOf(BorderStylePreset.SOLID) + dashed
        }
    }
}
