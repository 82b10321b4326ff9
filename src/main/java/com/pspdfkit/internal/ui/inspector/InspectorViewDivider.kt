package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A thin line between two groups of the inspector's rows, with the vertical padding around it. */
internal class InspectorViewDivider(context: Context) : View(context), PropertyInspectorView {
    init {
        val padding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding)
        minimumHeight = 2 * padding + resources.getDimensionPixelSize(R.dimen.pspdf__inspector_divider_height)
        background = InsetDrawable(
            ColorDrawable(ContextCompat.getColor(context, R.color.pspdf__color_gray_light)),
            0, padding, 0, padding,
        )
    }

    override fun getView(): View = this
}
