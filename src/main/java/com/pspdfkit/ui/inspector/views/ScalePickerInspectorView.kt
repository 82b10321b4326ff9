/*
 * Shows a scale as two number fields and two unit drop-downs in one row, read as valueFrom
 * unitFrom = valueTo unitTo. Every edit builds a new scale by copying the current one with only
 * the changed part replaced, and update keeps scale and the listener in step. A field that is
 * empty or not positive leaves the last scale as it was.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.DecimalDigitsInputFilter
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Edits a measurement scale: a length on the page, in its unit, equals a length in reality, in
 * its unit. Each change that leaves both lengths positive gives a new scale.
 */
class ScalePickerInspectorView(
    context: Context,
    label: String,
    defaultScale: Scale,
    private val listener: ScalePickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each new scale the user makes. */
    fun interface ScalePickerListener {
        fun onScalePicked(view: ScalePickerInspectorView, scale: Scale)
    }

    /** The scale made last, or the default one. */
    var scale: Scale = defaultScale
        private set

    /**
     * Declared before the init block because Kotlin runs property initializers and init blocks in
     * source order, and init adds these fields to the layout.
     */
    private val valueFrom = numberField(defaultScale.valueFrom)
    private val valueTo = numberField(defaultScale.valueTo)

    init {
        orientation = VERTICAL
        addView(InspectorRows.labelledRow(context, label))
        addView(InspectorRows.row(LinearLayout(context)).apply {
            addView(valueFrom, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(spinnerOf(context, Scale.UnitFrom.values().toList(), defaultScale.unitFrom, Scale.UnitFrom::toString) {
                update(scale.copy(unitFrom = it))
            })
            addView(InspectorRows.text(context, " = "))
            addView(valueTo, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(spinnerOf(context, Scale.UnitTo.values().toList(), defaultScale.unitTo, Scale.UnitTo::toString) {
                update(scale.copy(unitTo = it))
            })
        })
        // The watchers are added after numberField has set the starting text, so building the view
        // reports no scale.
        valueFrom.addTextChangedListener(onNumber { update(scale.copy(valueFrom = it)) })
        valueTo.addTextChangedListener(onNumber { update(scale.copy(valueTo = it)) })
    }

    /**
     * Stores the scale before telling the listener, so a listener that reads scale sees the new
     * one.
     */
    private fun update(newScale: Scale) {
        scale = newScale
        listener?.onScalePicked(this, newScale)
    }

    private fun numberField(value: Float) = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Whole numbers are shown without a fraction: 2f shows as "2", while 2.5f shows as "2.5".
        setText(if (value % 1f == 0f) value.toInt().toString() else value.toString())
        filters = arrayOf(DecimalDigitsInputFilter(DECIMAL_DIGITS))
    }

    /** Hears of the field's positive numbers; an empty field, or zero, gives no scale. */
    private fun onNumber(onValue: (Float) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // A field holding "0" or ".", or a cleared field, gives no call, so scale keeps the
            // previous number for that side.
            s.toString().toFloatOrNull()?.takeIf { it > 0f }?.let(onValue)
        }
    }

    override fun getView(): View = this

    private companion object {
        const val DECIMAL_DIGITS = 4
    }
}
