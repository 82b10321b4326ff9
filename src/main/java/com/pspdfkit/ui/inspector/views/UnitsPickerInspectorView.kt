/*
 * Lists every unit in reality in a drop-down next to a label and passes each pick to the listener.
 * The view keeps no copy of the chosen unit, so callers must track it from the callbacks.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Picks a unit of length in reality, as the secondary unit of measurements. */
class UnitsPickerInspectorView(
    context: Context,
    label: String,
    defaultUnit: Scale.UnitTo,
    private val listener: UnitPickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each unit the user picks. */
    fun interface UnitPickerListener {
        fun onUnitPicked(view: UnitsPickerInspectorView, unit: Scale.UnitTo)
    }

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The starting unit is shown but not reported, because spinnerOf only reports picks that
        // change the row.
        addView(spinnerOf(context, Scale.UnitTo.values().toList(), defaultUnit, Scale.UnitTo::toString) {
            listener?.onUnitPicked(this, it)
        })
    }

    override fun getView(): View = this
}
