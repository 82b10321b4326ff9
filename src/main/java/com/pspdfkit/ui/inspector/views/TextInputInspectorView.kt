/*
 * Shows a label at its natural width followed by a single-line field that fills the rest of the
 * row. The whole text is forwarded after every edit, and value reads the field directly rather
 * than a stored copy.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A labelled one-line text field, as the overlay text of a redaction. */
class TextInputInspectorView(
    context: Context,
    label: String,
    defaultValue: String,
    private val listener: TextInputListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** Told of the text after each change the user makes. */
    fun interface TextInputListener {
        fun onValueChanged(view: TextInputInspectorView, value: String)
    }

    private val editText = EditText(context).apply {
        isSingleLine = true
        setText(defaultValue)
    }

    /** The text in the field. */
    val value: String
        get() = editText.text.toString()

    init {
        InspectorRows.row(this)
        // Sized to its own text, so the field, with weight 1 and a width of 0, takes all the
        // remaining space.
        addView(InspectorRows.text(context, label), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // Added after the first text is set, so only the user's changes are reported.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                // Sends the full text rather than the changed range; clearing the field sends an
                // empty string.
                listener?.onValueChanged(this@TextInputInspectorView, s.toString())
            }
        })
    }

    override fun getView(): View = this
}
