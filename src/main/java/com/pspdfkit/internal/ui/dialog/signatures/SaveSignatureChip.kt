/*
 * A text view with its own rounded, gray-outlined background, whose fill switches between light
 * gray and transparent with the selected state. Overriding setSelected keeps the fill in step
 * however the selection is changed.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils

/** The "save signature" chip: a rounded label that is filled while selected. */
internal class SaveSignatureChip(context: Context) : AppCompatTextView(context) {

    private val chipBackground = GradientDrawable().apply {
        // 16dp corners and a 1dp gray outline.
        cornerRadius = ViewUtils.dpToPx(context, CORNER_RADIUS_DP).toFloat()
        setStroke(ViewUtils.dpToPx(context, 1), ContextCompat.getColor(context, R.color.pspdf__color_gray))
    }

    init {
        val padding = ViewUtils.dpToPx(context, PADDING_DP)
        // Horizontal padding is twice the vertical: 12dp at the sides and 6dp at the top and
        // bottom.
        setPadding(padding * 2, padding, padding * 2, padding)
        background = chipBackground
        // Setting this in init runs the override, so the chip starts with a transparent fill.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The super call comes first, so the view's state and the fill agree after every change.
        chipBackground.setColor(ContextCompat.getColor(context, if (selected) R.color.pspdf__color_gray_light else android.R.color.transparent))
    }

    companion object {
        private const val CORNER_RADIUS_DP = 16
        private const val PADDING_DP = 6
    }
}
