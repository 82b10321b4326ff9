package com.pspdfkit.internal.annotations.preferences

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Keeps the user's last annotation settings, per tool and variant, in the app's shared preferences. */
class AnnotationPreferencesManagerImpl(context: Context) : AnnotationPreferencesManager {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override var annotationCreator: String?
        get() = preferences.getString(KEY_ANNOTATION_CREATOR, null)
        set(value) = preferences.edit().putString(KEY_ANNOTATION_CREATOR, value).apply()

    private fun key(tool: AnnotationTool, variant: AnnotationToolVariant, property: String) = "${tool.name}_${variant}_$property"

    override fun setColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int) =
        preferences.edit().putInt(key(tool, variant, "color"), color).apply()

    override fun setFillColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int) =
        preferences.edit().putInt(key(tool, variant, "fill_color"), color).apply()

    override fun setOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int) =
        preferences.edit().putInt(key(tool, variant, "outline_color"), color).apply()

    override fun setThickness(tool: AnnotationTool, variant: AnnotationToolVariant, thickness: Float) =
        preferences.edit().putFloat(key(tool, variant, "thickness"), thickness).apply()

    override fun setTextSize(tool: AnnotationTool, variant: AnnotationToolVariant, textSize: Float) =
        preferences.edit().putFloat(key(tool, variant, "text_size"), textSize).apply()

    override fun setAlpha(tool: AnnotationTool, variant: AnnotationToolVariant, alpha: Float) =
        preferences.edit().putFloat(key(tool, variant, "alpha"), alpha).apply()

    override fun setFont(tool: AnnotationTool, variant: AnnotationToolVariant, font: Font) =
        preferences.edit().putString(key(tool, variant, "font"), font.name).apply()

    override fun setBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant, preset: BorderStylePreset) =
        preferences.edit()
            .putString(key(tool, variant, "border_style"), preset.borderStyle.name)
            .putString(key(tool, variant, "border_effect"), preset.borderEffect.name)
            .putFloat(key(tool, variant, "border_effect_intensity"), preset.borderEffectIntensity)
            .putString(key(tool, variant, "border_dash_array"), preset.dashArray?.joinToString(","))
            .apply()

    override fun setLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant, start: LineEndType, end: LineEndType) =
        preferences.edit()
            .putString(key(tool, variant, "line_start"), start.name)
            .putString(key(tool, variant, "line_end"), end.name)
            .apply()

    override fun setOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, overlayText: String) =
        preferences.edit().putString(key(tool, variant, "overlay_text"), overlayText).apply()

    override fun setRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, repeat: Boolean) =
        preferences.edit().putBoolean(key(tool, variant, "repeat_overlay_text"), repeat).apply()

    private companion object {
        const val PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences"
        const val KEY_ANNOTATION_CREATOR = "annotation_creator"
    }
}
