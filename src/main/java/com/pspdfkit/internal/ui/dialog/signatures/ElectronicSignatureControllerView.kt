/*
 * Builds a row or column of three round colour buttons from ElectronicSignatureColorOptions and
 * rings the one whose colour is selected. Each button stores its colour in its tag. Tapping a
 * button selects it through setCurrentlySelectedColor and then passes the colour to the listener.
 * initColorButtons has to run before any selection, because selecting only walks the buttons it
 * created.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.signatures.ElectronicSignatureColorOptions

/** The ink colour buttons beside the signature canvas; the selected one is ringed. */
internal class ElectronicSignatureControllerView(context: Context) : LinearLayout(context) {

    enum class Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private var listener: ((Int) -> Unit)? = null
    private val colorButtons = ArrayList<View>()
    private val buttonSize = ViewUtils.dpToPx(context, BUTTON_SIZE_DP)
    private val buttonMargin = ViewUtils.dpToPx(context, BUTTON_MARGIN_DP)

    /** Told the colour of a tapped button. */
    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /** Adds one button for each of the options' colours. */
    fun initColorButtons(options: ElectronicSignatureColorOptions) {
        // Clearing both the views and the list keeps repeated calls from stacking duplicate
        // buttons.
        removeAllViews()
        colorButtons.clear()
        for (color in listOf(options.option1(context), options.option2(context), options.option3(context))) {
            val button = View(context)
            // setCurrentlySelectedColor matches buttons against this tag.
            button.tag = color
            button.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            button.setOnClickListener {
                setCurrentlySelectedColor(color)
                listener?.invoke(color)
            }
            // Each button is a 32dp square with an 8dp margin on every side.
            addView(button, LayoutParams(buttonSize, buttonSize).apply { setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin) })
            colorButtons.add(button)
        }
    }

    fun setOrientation(orientation: Orientation) {
        // Maps this class's own enum onto LinearLayout's orientation constants.
        setOrientation(if (orientation == Orientation.HORIZONTAL) HORIZONTAL else VERTICAL)
    }

    fun setCurrentlySelectedColor(@ColorInt color: Int) {
        for (button in colorButtons) {
            // The tag holds a boxed Int, and == compares it by value. If two options share a
            // colour, both of their buttons are ringed.
            val selected = button.tag == color
            // The ring is half the margin wide, 4dp with the 8dp margin; a width of 0 removes it
            // from the buttons that are not selected.
            button.isSelected = selected
            (button.background as GradientDrawable).setStroke(if (selected) buttonMargin / 2 else 0, Color.LTGRAY)
        }
    }

    companion object {
        private const val BUTTON_SIZE_DP = 32
        private const val BUTTON_MARGIN_DP = 8
    }
}
