/*
 * Pairs a label that takes the remaining width with a SwitchCompat, and reports each change of the
 * switch to the listener.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled on/off switch, as the one that shows measurements in secondary units too. */
class SwitchInspectorView(
    context: Context,
    label: String,
    isEnabled: Boolean,
    private val listener: SwitchListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told each time the user switches. */
    fun interface SwitchListener {
        fun onSwitchChanged(view: SwitchInspectorView, isEnabled: Boolean)
    }

    /**
     * The starting state is set before init attaches the change listener, so it is never reported.
     */
    private val switch = SwitchCompat(context).apply { isChecked = isEnabled }

    init {
        InspectorRows.row(this)
        addView(InspectorRows.text(context, label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
        // Without a listener, the switch still moves but no one is told.
        switch.setOnCheckedChangeListener { _, checked -> listener?.onSwitchChanged(this, checked) }
    }

    override fun getView(): View = this
}
