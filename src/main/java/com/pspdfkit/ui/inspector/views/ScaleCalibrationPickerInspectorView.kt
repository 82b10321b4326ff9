/*
 * Collects a length in reality for a line annotation and reports it together with the chosen unit.
 * Edits to the length field and unit picks both go through report. report parses the field and
 * calls the listener only for a positive number, so a unit pick with an empty or zero length is
 * dropped. When calibrationEnabled is false, both the field and the unit drop-down are disabled.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.DecimalDigitsInputFilter
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Calibrates a measurement scale on a drawn line: the user enters how long the line is in reality, in a unit. Each
 * positive length is told to the listener, which works the scale out from it.
 */
class ScaleCalibrationPickerInspectorView(
    val lineAnnotation: LineAnnotation,
    context: Context,
    label: String,
    defaultUnit: Scale.UnitTo,
    calibrationEnabled: Boolean,
    private val listener: CalibrationPickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each length in reality the user gives the line. */
    fun interface CalibrationPickerListener {
        fun onCalibrationPicked(view: ScaleCalibrationPickerInspectorView, length: Float, unit: Scale.UnitTo)
    }

    /** The unit picked last, or the default one. */
    var unit: Scale.UnitTo = defaultUnit
        private set

    private val length = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = arrayOf(DecimalDigitsInputFilter(DECIMAL_DIGITS))
        isEnabled = calibrationEnabled
    }

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(length, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // A unit pick reuses the length already typed, so changing only the unit reports the same
        // length again in the new unit.
        addView(spinnerOf(context, Scale.UnitTo.values().toList(), defaultUnit, Scale.UnitTo::toString) {
            unit = it
            report()
        }.apply { isEnabled = calibrationEnabled })
        // Attached to a field that starts empty, so nothing is reported until the user types.
        length.doAfterTextChanged { report() }
    }

    private fun report() {
        // Text such as "." or "0" gives null or zero and is skipped; "2.5" with FT reports 2.5 and
        // FT.
        length.text.toString().toFloatOrNull()?.takeIf { it > 0f }?.let { listener?.onCalibrationPicked(this, it, unit) }
    }

    override fun getView(): View = this

    private companion object {
        const val DECIMAL_DIGITS = 4
    }
}
