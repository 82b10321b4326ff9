/*
 * Stores and returns style choices for each annotation tool, keyed by the tool together with its
 * variant, plus the author name given to new annotations. Every style property has a setter taking
 * the tool, the variant and the value, and most have a getter taking the same key, so values are
 * written and read back one property at a time. Line ends differ: both ends travel together in one
 * call and come back as one pair.
 */
package com.pspdfkit.annotations.defaults

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** Remembers the style the user last picked for each annotation tool, and the name put on new annotations. */
interface AnnotationPreferencesManager {
    /** The author name set on new annotations, or null for none. */
    var annotationCreator: String?

    fun setColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int)

    /**
     * Kept apart from the main colour; read back through getFillColor.
     */
    fun setFillColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int)

    /**
     * Read back through getOutlineColor, separate from the fill and main colours.
     */
    fun setOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int)

    /**
     * Read back through getThickness under the same tool and variant.
     */
    fun setThickness(tool: AnnotationTool, variant: AnnotationToolVariant, thickness: Float)

    fun setTextSize(tool: AnnotationTool, variant: AnnotationToolVariant, textSize: Float)

    /**
     * Read back through getAlpha under the same tool and variant.
     */
    fun setAlpha(tool: AnnotationTool, variant: AnnotationToolVariant, alpha: Float)

    fun setFont(tool: AnnotationTool, variant: AnnotationToolVariant, font: Font)

    fun setBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant, preset: BorderStylePreset)

    /**
     * Both ends are set in one call, so changing one end means passing the other again.
     */
    fun setLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant, start: LineEndType, end: LineEndType)

    /**
     * The text and its repeat flag are set separately, by this call and setRepeatOverlayText.
     */
    fun setOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, overlayText: String)

    fun setRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, repeat: Boolean)

    /** The colour last picked for the tool, or the tool's default. */
    fun getColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int

    fun getFillColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int

    fun getOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int

    fun getThickness(tool: AnnotationTool, variant: AnnotationToolVariant): Float

    fun getTextSize(tool: AnnotationTool, variant: AnnotationToolVariant): Float

    fun getAlpha(tool: AnnotationTool, variant: AnnotationToolVariant): Float

    fun getBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant): BorderStylePreset

    /**
     * Returns both ends set by setLineEnds as one pair.
     */
    fun getLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant): Pair<LineEndType, LineEndType>

    fun getOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant): String

    /**
     * Pairs with getOverlayText; together they describe how the overlay text is laid out.
     */
    fun getRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant): Boolean

    /** The icon of new notes. */
    fun getNoteAnnotationIcon(tool: AnnotationTool, variant: AnnotationToolVariant): String
}
