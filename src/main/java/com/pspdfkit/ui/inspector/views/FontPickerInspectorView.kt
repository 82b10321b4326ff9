/*
 * Stacks a header row over a RecyclerView whose adapter comes from a factory that is handed the
 * list. This lets the internal constructor put in another adapter while keeping the same layout.
 * The public constructor supplies the standard font adapter with the fonts, the default font and
 * the listener.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.FontInspectorAdapter
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Lists the fonts to pick from, each written in itself, with a check mark at the font picked.
 * Fonts whose typeface isn't loaded are listed as missing and can't be picked.
 */
open class FontPickerInspectorView internal constructor(
    context: Context,
    createAdapter: (RecyclerView) -> FontInspectorAdapter,
) : LinearLayout(context), PropertyInspectorView {

    constructor(
        context: Context,
        availableFonts: List<Font>,
        defaultFont: Font,
        listener: FontPickerListener,
    ) : this(context, { list -> FontInspectorAdapter(context, list, availableFonts, defaultFont, listener) })

    /** Told of each font the user picks. */
    fun interface FontPickerListener {
        fun onFontSelected(font: Font)
    }

    init {
        orientation = VERTICAL
        addView(InspectorRows.row(LinearLayout(context)).apply {
            addView(InspectorRows.text(context, LocalizationUtils.getString(context, R.string.pspdf__picker_font)))
        })
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // Nested scrolling is off and the list wraps its content, so it grows with its items and a
        // scrolling parent does the scrolling.
        list.isNestedScrollingEnabled = false
        // The adapter is created last, after the layout manager is set, and gets the list it is
        // shown in.
        list.adapter = createAdapter(list)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this
}
