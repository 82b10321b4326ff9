package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.View
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Empty space of the inspector's vertical padding, above the first row of a group. */
internal class InspectorViewSpacer(context: Context) : View(context), PropertyInspectorView {
    init {
        minimumHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding)
    }

    override fun getView(): View = this
}
