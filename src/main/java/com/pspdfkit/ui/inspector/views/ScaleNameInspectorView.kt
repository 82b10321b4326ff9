/*
 * Wraps a single text field for a scale's name and forwards every change of its text to the
 * listener as a plain string. The listener is required, so every edit is reported.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** The name under which a measurement scale is saved, as the user types it. */
class ScaleNameInspectorView(
    context: Context,
    initialName: String?,
    private val listener: NameChangeListener,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of each change of the name. */
    fun interface NameChangeListener {
        fun onNameChanged(view: ScaleNameInspectorView, name: String)
    }

    init {
        InspectorRows.row(this)
        addView(EditText(context).apply {
            setText(initialName)
            // Attached after setText, so the initial name is not reported. Clearing the field
            // reports an empty string.
            doAfterTextChanged { listener.onNameChanged(this@ScaleNameInspectorView, it.toString()) }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    override fun getView(): View = this
}
