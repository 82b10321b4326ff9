/*
 * Stores annotation settings for each tool in a private SharedPreferences file, each under a key
 * made from the tool, the variant and the property. Setters write with apply(). Getters fall back
 * to the configuration registry's defaults for colour, thickness and alpha, and to fixed values
 * for the rest. Enums are stored by name and read back with valueOf. A dash array is stored as
 * integers joined by commas. The registry is built lazily, only when a getter first needs a
 * default.
 */
package com.pspdfkit.internal.annotations.preferences

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.util.Pair
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.annotations.configuration.AnnotationConfigurationRegistryImpl
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Keeps the user's last annotation settings, per tool and variant, in the app's shared preferences. */
class AnnotationPreferencesManagerImpl(context: Context) : AnnotationPreferencesManager {
    /**
     * The application context reaches the same file whichever context is passed in, and
     * MODE_PRIVATE keeps the file to this app.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The tools' default styles, for what the user hasn't picked yet. */
    private val defaults by lazy { AnnotationConfigurationRegistryImpl(context.applicationContext) }

    /**
     * Null when nothing was ever set. Setting null passes null to putString, which
     * SharedPreferences treats as removing the key.
     */
    override var annotationCreator: String?
        get() = preferences.getString(KEY_ANNOTATION_CREATOR, null)
        set(value) = preferences.edit().putString(KEY_ANNOTATION_CREATOR, value).apply()

    /**
     * The tool is keyed by its enum name but the variant by its toString(), so property
     * "thickness" gives "<tool name>_<variant>_thickness". A change to the variant's string form
     * moves every stored value to new keys.
     */
    private fun key(tool: AnnotationTool, variant: AnnotationToolVariant, property: String) = "${tool.name}_${variant}_$property"

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getter
     * called right after a setter already sees the new value.
     */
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

    /**
     * All four border parts go in one edit so they are committed together. A dash array [3, 2] is
     * stored as "3,2". A null dash array stores null, which removes the key.
     */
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

    /**
     * A stored value always wins. Without one, the registry's colour configuration for this tool
     * and variant decides, and black is used when the registry has none.
     */
    override fun getColor(tool: AnnotationTool, variant: AnnotationToolVariant) = preferences.getInt(key(tool, variant, "color"),
        defaults.get(tool, variant, AnnotationColorConfiguration::class.java)?.defaultColor ?: Color.BLACK)

    /**
     * Fill and outline have no registry lookup: nothing stored means transparent fill and red
     * outline for every tool.
     */
    override fun getFillColor(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getInt(key(tool, variant, "fill_color"), Color.TRANSPARENT)

    override fun getOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getInt(key(tool, variant, "outline_color"), Color.RED)

    override fun getThickness(tool: AnnotationTool, variant: AnnotationToolVariant) = preferences.getFloat(key(tool, variant, "thickness"),
        defaults.get(tool, variant, AnnotationThicknessConfiguration::class.java)?.defaultThickness ?: DEFAULT_THICKNESS)

    override fun getTextSize(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getFloat(key(tool, variant, "text_size"), DEFAULT_TEXT_SIZE)

    override fun getAlpha(tool: AnnotationTool, variant: AnnotationToolVariant) = preferences.getFloat(key(tool, variant, "alpha"),
        defaults.get(tool, variant, AnnotationAlphaConfiguration::class.java)?.defaultAlpha ?: 1f)

    /**
     * With no stored style, nothing border-related counts as saved, and SOLID is returned even if
     * other border keys exist. A missing effect falls back to NO_EFFECT and intensity to 0. An
     * empty dash string splits to [""], and the empty part is filtered out before toInt, giving an
     * empty list. A stored name with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    override fun getBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant): BorderStylePreset {
        val style = preferences.getString(key(tool, variant, "border_style"), null) ?: return BorderStylePreset.SOLID
        return BorderStylePreset(
            BorderStyle.valueOf(style),
            BorderEffect.valueOf(preferences.getString(key(tool, variant, "border_effect"), null) ?: BorderEffect.NO_EFFECT.name),
            preferences.getFloat(key(tool, variant, "border_effect_intensity"), 0f),
            preferences.getString(key(tool, variant, "border_dash_array"), null)?.split(",")?.filter { it.isNotEmpty() }?.map { it.toInt() },
        )
    }

    /**
     * Start and end fall back to NONE independently, so storing only one of them still reads back
     * a full pair.
     */
    override fun getLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant): Pair<LineEndType, LineEndType> = Pair(
        LineEndType.valueOf(preferences.getString(key(tool, variant, "line_start"), null) ?: LineEndType.NONE.name),
        LineEndType.valueOf(preferences.getString(key(tool, variant, "line_end"), null) ?: LineEndType.NONE.name),
    )

    override fun getOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getString(key(tool, variant, "overlay_text"), null) ?: ""

    override fun getRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getBoolean(key(tool, variant, "repeat_overlay_text"), false)

    override fun getNoteAnnotationIcon(tool: AnnotationTool, variant: AnnotationToolVariant) =
        preferences.getString(key(tool, variant, "note_icon"), null) ?: DEFAULT_NOTE_ICON

    private companion object {
        /**
         * Used only when the registry has no thickness configuration for the tool and variant.
         */
        const val DEFAULT_THICKNESS = 5f
        const val DEFAULT_TEXT_SIZE = 18f
        const val DEFAULT_NOTE_ICON = "Note"
        const val PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences"
        const val KEY_ANNOTATION_CREATOR = "annotation_creator"
    }
}
