/*
 * Lays out a label and a spinner in one row. When there is a custom size, a null item heads the
 * list, shown with the custom text and preselected. Choosing it reports nothing, and any other
 * item passes its size to onFontSizePicked.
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
 * Picks the font size of the edited text from the standard sizes. A size of the text that is not one of them
 * ([customFontSize]) is listed first, as what is set now.
 */
class ContentEditingFontSizesPickerView(
    context: Context,
    fontSizes: List<Int>,
    selectedFontSize: Int?,
    customFontSize: String?,
    private val onFontSizePicked: (Int) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, LocalizationUtils.getString(context, R.string.pspdf__size)), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // e.g. a custom size "13.5" with sizes [10, 12] gives the items [null, 10, 12], labelled
        // 13.5, 10 and 12.
        val items: List<Int?> = (if (customFontSize != null) listOf(null) else emptyList<Int?>()) + fontSizes
        addView(spinnerOf(context, items, if (customFontSize != null) null else selectedFontSize, { it?.toString() ?: customFontSize.orEmpty() }) { size ->
            size?.let(onFontSizePicked)
        })
    }

    override fun getView(): View = this
}
