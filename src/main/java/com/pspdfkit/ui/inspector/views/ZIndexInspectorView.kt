/*
 * Builds four buttons in a row below the label, one per Move, and each tells the listener its move
 * when clicked. setMovesEnabled lets the caller enable or disable the backward pair and the
 * forward pair separately, for example when the annotation is already at the back or at the front.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Buttons that move an annotation in the stacking order of its page: to the back, down, up or to the front. */
class ZIndexInspectorView(
    context: Context,
    label: String,
    private val listener: ZIndexChangeListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** A move in the stacking order. */
    enum class Move { TO_BACK, BACKWARD, FORWARD, TO_FRONT }

    /** Told of each move the user asks for. */
    fun interface ZIndexChangeListener {
        fun onMoveExecuted(view: ZIndexInspectorView, move: Move)
    }

    /**
     * mapOf and mapValues keep insertion order, so the buttons are added left to right as to back,
     * backward, forward, to front.
     */
    private val buttons = mapOf(
        Move.TO_BACK to R.string.pspdf__z_index_move_to_back,
        Move.BACKWARD to R.string.pspdf__z_index_move_backward,
        Move.FORWARD to R.string.pspdf__z_index_move_forward,
        Move.TO_FRONT to R.string.pspdf__z_index_move_to_front,
    ).mapValues { (move, text) ->
        Button(context).apply {
            this.text = LocalizationUtils.getString(context, text)
            setOnClickListener { listener?.onMoveExecuted(this@ZIndexInspectorView, move) }
        }
    }

    init {
        orientation = VERTICAL
        addView(InspectorRows.labelledRow(context, label))
        addView(InspectorRows.row(LinearLayout(context)).apply {
            buttons.values.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        })
    }

    /** Enables the moves to the back and backward, and those forward and to the front. */
    fun setMovesEnabled(backward: Boolean, forward: Boolean) {
        // For an annotation already at the back, setMovesEnabled(false, true) disables to back and
        // backward and leaves forward and to front enabled.
        buttons.forEach { (move, button) -> button.isEnabled = if (move == Move.TO_BACK || move == Move.BACKWARD) backward else forward }
    }

    override fun getView(): View = this
}
