/*
 * Wraps a ValueSliderView. The constructor passes the label, bounds, starting value and unit
 * format to the slider, and every value the slider reports goes to the listener.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.internal.ui.views.ValueSliderView
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Picks a whole number in a range with a slider, as opacity in percent or a size in points.
 *
 * @param unitLabel Format of the value shown beside the slider, taking the value as its argument, as "%1$s pt".
 */
class SliderPickerInspectorView(
    context: Context,
    label: String,
    unitLabel: String,
    minimumValue: Int,
    maximumValue: Int,
    defaultValue: Int,
    private val listener: SliderPickerListener?,
) : FrameLayout(context), PropertyInspectorView {

    /** Told of each value the user picks. */
    fun interface SliderPickerListener {
        fun onValuePicked(view: SliderPickerInspectorView, value: Int)
    }

    /**
     * The slider holds the only copy of the value; value reads it on each call, so there is
     * nothing separate to keep in step.
     */
    private val slider = ValueSliderView(context)

    /** The value picked, between the bounds given. */
    val value: Int
        get() = slider.value

    init {
        slider.valueFormat = unitLabel
        slider.setup(label, minimumValue, maximumValue, defaultValue)
        // The listener is optional; with none, picks only move the slider.
        slider.setListener { listener?.onValuePicked(this, it) }
        addView(slider)
    }

    /** Shows [value], moved into the range, without telling the listener. */
    fun setValue(value: Int) {
        slider.setValue(value, false)
    }

    override fun getView(): View = this
}
