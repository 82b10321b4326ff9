/*
 * Offers one kind of precision per unit by splitting the enum's values at KIND_SIZE: the first
 * five go to decimal units, the rest to inches, feet and yards. The starting precision is mapped
 * into that list by its position within its own kind. Each later pick from the drop-down replaces
 * precision and is passed to the listener.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks how precisely measurements are shown. Inches, feet and yards are shown in fractions of an
 * inch (whole to sixteenths), the other units in decimal places (none to four). A default of the
 * other kind is shown as its counterpart: two decimal places as quarters of an inch, and back.
 */
class PrecisionPickerInspectorView(
    context: Context,
    label: String,
    defaultPrecision: MeasurementPrecision,
    unitTo: Scale.UnitTo,
    private val listener: PrecisionPickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each precision the user picks. */
    fun interface PrecisionPickerListener {
        fun onPrecisionPicked(view: PrecisionPickerInspectorView, precision: MeasurementPrecision)
    }

    /** The precisions offered for the unit, from the coarsest. */
    val precisions: List<MeasurementPrecision> = MeasurementPrecision.values().let { all ->
        if (unitTo in FRACTION_UNITS) all.drop(KIND_SIZE) else all.take(KIND_SIZE)
    }

    /** The precision picked last, or the one shown first. */
    var precision: MeasurementPrecision = precisions[defaultPrecision.ordinal % KIND_SIZE]
        private set

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(spinnerOf(context, precisions, precision, ::title) {
            precision = it
            listener?.onPrecisionPicked(this, it)
        })
    }

    override fun getView(): View = this

    private companion object {
        /** Precisions of each kind: decimal places first, then fractions of an inch. */
        const val KIND_SIZE = 5
        val FRACTION_UNITS = setOf(Scale.UnitTo.IN, Scale.UnitTo.FT, Scale.UnitTo.YD)

        /**
         * Exhaustive over the enum with no else branch, so a new precision must get a title here
         * before this compiles.
         */
        fun title(precision: MeasurementPrecision) = when (precision) {
            MeasurementPrecision.WHOLE -> "1"
            MeasurementPrecision.ONE_DP -> "0.1"
            MeasurementPrecision.TWO_DP -> "0.01"
            MeasurementPrecision.THREE_DP -> "0.001"
            MeasurementPrecision.FOUR_DP -> "0.0001"
            MeasurementPrecision.WHOLE_INCH -> "1\""
            MeasurementPrecision.HALVES_INCH -> "½\""
            MeasurementPrecision.QUARTERS_INCH -> "¼\""
            MeasurementPrecision.EIGHTHS_INCH -> "⅛\""
            MeasurementPrecision.SIXTEENTHS_INCH -> "1/16\""
        }
    }
}
