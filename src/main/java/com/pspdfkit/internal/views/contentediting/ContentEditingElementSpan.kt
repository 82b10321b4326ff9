/*
 * As a metric-affecting span, it changes the paint used both to measure and to draw its run of
 * text, so line breaks follow the cluster's own size and font. Drawing repeats the measuring
 * changes and then adds the colour.
 */
package com.pspdfkit.internal.views.contentediting

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.models.StyleInfo

/**
 * Marks one cluster of a text block in the edit text, and shows it as the block's text is shown in the view: in the
 * cluster's own font, size and colour where its [style] gives them.
 */
internal class ContentEditingElementSpan(private val editText: ContentEditingEditText, private val style: StyleInfo? = null) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        val fontRef = style?.fontRef
        // A font ref's size is in PDF points and is scaled to view pixels, so 12 pt at scale 2 is
        // 24 px. Without a font ref the block's text size from TextMetrics is used.
        textPaint.textSize = fontRef?.let { it.size * editText.textMetrics.scale } ?: editText.textMetrics.textSize
        // The typeface changes only when the system font manager knows the family and has a
        // default typeface for it; otherwise the paint keeps the typeface it has.
        fontRef?.let { Modules.getSystemFontManager().getFontByName(it.family)?.defaultTypeface }?.let { textPaint.typeface = it }
    }

    override fun updateDrawState(textPaint: TextPaint) {
        updateMeasureState(textPaint)
        style?.colorInt?.let { textPaint.color = it }
    }
}
