/*
 * Builds a horizontal row of label, seek bar and value text. The seek bar counts from zero, and
 * the view adds a stored minimum to get the value. Call setup first to set the label, range and
 * value. After that, the seek bar's callback keeps the text current, while setValue reports to the
 * listener only when asked.
 */
package com.pspdfkit.internal.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import com.pspdfkit.internal.ui.inspector.InspectorRows

/** A labelled slider over a range of whole numbers, with the value shown beside it. */
class ValueSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val labelView = InspectorRows.text(context)
    private val seekBar = SeekBar(context)
    private val valueView = InspectorRows.text(context).apply { gravity = Gravity.END }
    /**
     * Offset between seek-bar progress and value: with range 10 to 50 the bar's max is 40, and
     * value 25 is progress 15.
     */
    private var minimum = 0
    private var listener: ((Int) -> Unit)? = null

    /** How the value is written beside the slider: a format string taking the value as its argument. */
    internal var valueFormat = "%1\$s"
        set(value) {
            field = value
            showValue()
        }

    /** The value the slider is set to, between the range's bounds. */
    val value: Int
        get() = minimum + seekBar.progress

    init {
        InspectorRows.row(this)
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                showValue()
                // Only the user's moves are reported; values set through setValue are not.
                if (fromUser) listener?.invoke(value)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    /** Called with the new value each time the user moves the slider. */
    fun setListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }

    /** Names the slider and sets its range and value; a value outside the range is moved to its nearer bound. */
    fun setup(label: String, minimum: Int, maximum: Int, value: Int) {
        labelView.text = label
        this.minimum = minimum
        // Max is set before the value so the new range bounds it; for example, range 0 to 20 with
        // value 35 leaves progress at 20.
        seekBar.max = maximum - minimum
        setValue(value, false)
    }

    /** Sets the value, moved into the range, and tells the listener if [notifyListener] is set. */
    fun setValue(value: Int, notifyListener: Boolean) {
        seekBar.progress = value - minimum
        // This call is needed besides the callback, because the callback does not run when the
        // progress stays the same, for example after a new minimum with an equal offset.
        showValue()
        if (notifyListener) listener?.invoke(this.value)
    }

    private fun showValue() {
        // With the default format the bare number shows; a format such as "%1$s pt" gives "12 pt".
        valueView.text = String.format(valueFormat, value.toString())
    }
}
