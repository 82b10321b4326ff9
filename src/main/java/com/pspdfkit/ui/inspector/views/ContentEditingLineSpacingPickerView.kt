/*
 * Builds a row with a label and a spinner of spacings. The custom spacing, if any, is put first
 * and preselected; otherwise the picked spacing is preselected, or else the first item. Every
 * choice, the custom one included, is passed to onLineSpacingPicked.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks the line spacing of the edited text block from [lineSpacings]. A spacing of the block that is not one of
 * them ([customLineSpacing]) is listed first, as what is set now.
 */
class ContentEditingLineSpacingPickerView(
    context: Context,
    lineSpacings: List<Float>,
    pickedLineSpacing: Float?,
    customLineSpacing: Float?,
    private val onLineSpacingPicked: (Float) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    init {
        InspectorRows.row(this)
        addView(
            InspectorRows.text(context, LocalizationUtils.getString(context, R.string.pspdf__content_editing_line_spacing)),
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
        )
        val items = listOfNotNull(customLineSpacing) + lineSpacings
        // Labels use two decimals, then drop trailing zeros and the dot; with a dot separator,
        // 1.50 becomes 1.5 and 2.00 becomes 2.
        addView(spinnerOf(context, items, customLineSpacing ?: pickedLineSpacing ?: items.first(), { "%.2f".format(it).trimEnd('0').trimEnd('.') }) {
            onLineSpacingPicked(it)
        })
    }

    override fun getView(): View = this
}
