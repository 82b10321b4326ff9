package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** The look shared by the inspector's rows: their height, padding and text. */
internal object InspectorRows {

    /** A text in the inspector's size and colour. */
    fun text(context: Context, text: String? = null) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.pspdf__inspector_text_size))
        setTextColor(ContextCompat.getColor(context, R.color.pspdf__color_gray_dark))
        this.text = text
    }

    /** Makes [layout] a horizontal row of the inspector's item height, padded at the sides. */
    fun row(layout: LinearLayout) = layout.apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_item_height)
        val padding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_padding)
        setPadding(padding, 0, padding, 0)
    }

    /** A row holding [label] at its start. */
    fun labelledRow(context: Context, label: String) = row(LinearLayout(context)).apply {
        addView(text(context, label), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
}
