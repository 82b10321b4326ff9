/*
 * Shows a switch whose own text names its state. showTitle picks onTitle or offTitle from
 * isChecked, once at setup and again on each change before the listener hears of it.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * A labelled switch between two states, each with its own title shown beside the switch; empty
 * titles show nothing there.
 */
class TogglePickerInspectorView(
    context: Context,
    label: String,
    private val onTitle: String,
    private val offTitle: String,
    isSelected: Boolean,
    private val listener: TogglePickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told each time the user switches. */
    fun interface TogglePickerListener {
        fun onSelectionChanged(view: TogglePickerInspectorView, isSelected: Boolean)
    }

    /**
     * Checked before the listener exists, so the starting state is not reported.
     */
    private val toggle = SwitchCompat(context).apply { isChecked = isSelected }

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(toggle)
        showTitle()
        toggle.setOnCheckedChangeListener { _, checked ->
            showTitle()
            // Runs after showTitle, so a listener that reads the switch already sees the new
            // title.
            listener?.onSelectionChanged(this, checked)
        }
    }

    private fun showTitle() {
        toggle.text = if (toggle.isChecked) onTitle else offTitle
    }

    override fun getView(): View = this
}
