package com.pspdfkit.internal.views.contentediting

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Marks one cluster of a text block in the edit text, and sizes it as the block's text is sized in the view. */
internal class ContentEditingElementSpan(private val editText: ContentEditingEditText) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.textSize = editText.textMetrics.textSize
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.textSize = editText.textMetrics.textSize
    }
}
