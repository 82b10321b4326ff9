/*
 * Provides a color picker that edits one color through three modes: HSL sliders, RGB sliders or a
 * hex text field with a paste button. Choosing a mode in the radio group calls the matching setup
 * method, which relabels and re-ranges the sliders and fills the active inputs from currentColor.
 * Slider changes, editor actions on the hex field and pastes go through updateColorWithFields,
 * which rebuilds currentColor from the active mode's inputs and reports it to the listener.
 * Assigning a different currentColor pushes it back into the inputs through updateFieldsWithColor,
 * so both directions share that property.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.views.ValueSliderView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.StringUtils

/**
 * Custom color picker which supports picking colors using RGB and HSL models, or a hex value.
 */
class CustomColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Upper bounds of the slider ranges: hue is in degrees, saturation and lightness are percents
     * that are divided back into 0..1 fractions, and each RGB channel runs from 0 to 255.
     */
    companion object {
        private const val HUE_MAX = 360
        private const val PERCENT_MAX = 100
        private const val RGB_MAX = 255
    }

    private val clipboardManager: ClipboardManager

    private val sliderContainer: View
    private val slider1: ValueSliderView
    private val slider2: ValueSliderView
    private val slider3: ValueSliderView
    private val modeSwitcher: RadioGroup
    private val hexContainer: View
    private val hexEditContainer: TextInputLayout
    private val hexEditText: EditText
    private val pasteHexButton: Button

    /**
     * The setter refreshes the inputs only when the value really changes. Because
     * updateColorWithFields assigns this property, every slider move that changes the color also
     * rewrites the inputs from the new color.
     */
    var currentColor = Color.RED
        set(value) {
            val changed = field != value
            field = value
            if (changed) {
                updateFieldsWithColor()
            }
        }

    var listener: OnColorPickedListener? = null
        set(value) {
            field = value
        }

    init {
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // lookups below can resolve; this must run before them.
        LayoutInflater.from(context).inflate(R.layout.pspdf__custom_color_picker, this)
        orientation = VERTICAL

        sliderContainer = findViewById(R.id.pspdf__slider_container)!!
        slider1 = findViewById(R.id.pspdf__custom_color_slider_1)!!
        // Each slider passes true, so every slider change recomputes the color and notifies the
        // listener.
        slider1.setListener { updateColorWithFields(true) }
        slider2 = findViewById(R.id.pspdf__custom_color_slider_2)!!
        slider2.setListener { updateColorWithFields(true) }
        slider3 = findViewById(R.id.pspdf__custom_color_slider_3)!!
        slider3.setListener { updateColorWithFields(true) }
        modeSwitcher = findViewById(R.id.pspdf__custom_color_picker_switcher)!!
        modeSwitcher.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.pspdf__custom_color_picker_hsl) {
                setupForHSL()
            } else if (checkedId == R.id.pspdf__custom_color_picker_rgb) {
                setupForRGB()
            } else if (checkedId == R.id.pspdf__custom_color_picker_hex) {
                setupForHex()
            }
        }

        hexContainer = findViewById(R.id.pspdf__hex_container)!!
        hexEditContainer = findViewById(R.id.pspdf__hex_entry_container)!!
        hexEditText = findViewById(R.id.pspdf__hex_entry)!!
        // Returning false does not consume the action, so the EditText's default handling of it
        // still runs.
        hexEditText.setOnEditorActionListener { _, _, _ ->
            // Called on an editor action in the EditText; forward the new color to the listener.
            updateColorWithFields(true)
            false
        }

        pasteHexButton = findViewById(R.id.pspdf__paste_hex_button)!!
        pasteHexButton.setOnClickListener {
            val clipboard = clipboardManager.primaryClip
            // Only plain-text or HTML clips are read, and only the text of their first item is
            // used.
            if (clipboard != null &&
                (clipboard.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                    clipboard.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
            ) {
                // Only support clipboard hex colors that are parsable as a color.
                // Otherwise it might just be some string which is entirely different to a color.
                val hexColor = clipboard.getItemAt(0).text
                try {
                    // Try to parse the contents into a color, prepend "#" to the string if necessary.
                    val color: Int = Color.parseColor((if (hexColor.startsWith('#')) hexColor else "#$hexColor").toString())
                    // Set the color and update the fields with it.
                    currentColor = color
                    // This explicit refresh rewrites the inputs even when the pasted color equals
                    // currentColor, in which case the setter skips its own refresh.
                    updateFieldsWithColor()
                    listener?.onColorPicked(color)
                } catch (exception: IllegalArgumentException) {
                    // On text that cannot be parsed, currentColor and the listener are left
                    // untouched and only a short toast is shown.
                    Toast.makeText(getContext(),
                        LocalizationUtils.getString(getContext(), R.string.pspdf__color_picker_invalid_color_value),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
        // The picker starts in HSL mode; checking the HSL button here fills the sliders from the
        // initial red.
        setupForHSL()
    }

    private fun setupForHSL() {
        sliderContainer.visibility = VISIBLE
        // INVISIBLE hides the hex container but keeps its space in the layout.
        hexContainer.visibility = INVISIBLE
        // Hue runs from 0 to 360 and saturation and lightness from 0 to 100; updateFieldsWithColor
        // then replaces the slider values with ones taken from currentColor.
        slider1.setup(LocalizationUtils.getString(context, R.string.pspdf__color_picker_hue), 0, HUE_MAX, 0)
        slider2.setup(LocalizationUtils.getString(context, R.string.pspdf__color_picker_saturation), 0, PERCENT_MAX, 0)
        slider3.setup(LocalizationUtils.getString(context, R.string.pspdf__color_picker_lightness), 0, PERCENT_MAX, 0)
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hsl)
        updateFieldsWithColor()
    }

    private fun setupForHex() {
        sliderContainer.visibility = INVISIBLE
        hexContainer.visibility = VISIBLE
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hex)
        updateFieldsWithColor()
    }

    private fun setupForRGB() {
        sliderContainer.visibility = VISIBLE
        hexContainer.visibility = INVISIBLE
        slider1.setup(LocalizationUtils.getString(context, R.string.pspdf__color_red), 0, RGB_MAX, 0)
        slider2.setup(LocalizationUtils.getString(context, R.string.pspdf__color_green), 0, RGB_MAX, 0)
        slider3.setup(LocalizationUtils.getString(context, R.string.pspdf__color_blue), 0, RGB_MAX, 0)
        modeSwitcher.check(R.id.pspdf__custom_color_picker_rgb)
        updateFieldsWithColor()
    }

    /**
     * Returns the ID of the checked radio button, which is one of the three mode IDs.
     */
    fun getCurrentMode() = modeSwitcher.checkedRadioButtonId

    /**
     * Checking a mode ID fires the change listener, which runs the matching setup method; an ID
     * outside the three modes matches none of them, so the sliders and the hex field are not
     * reconfigured.
     */
    fun setCurrentMode(currentMode: Int) {
        modeSwitcher.check(currentMode)
    }

    /**
     * All callers shown here pass true; the default of false recomputes the color without
     * notifying the listener.
     */
    private fun updateColorWithFields(notifyListener: Boolean = false) {
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hue = slider1.value
                val saturation = slider2.value
                val lightness = slider3.value
                // For example, slider values 120, 50 and 25 give [120.0, 0.5, 0.25], which is a
                // dark green.
                val hsl = floatArrayOf(hue.toFloat(), saturation / PERCENT_MAX.toFloat(), lightness / PERCENT_MAX.toFloat())
                currentColor = ColorUtils.HSLToColor(hsl)
                // Keep the user's slider values, since converting back from the color can lose hue
                // and saturation.
                slider1.setValue(hue, false)
                slider2.setValue(saturation, false)
                slider3.setValue(lightness, false)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                // Color.rgb builds a fully opaque color, so any alpha in the previous color is
                // dropped in RGB mode.
                currentColor = Color.rgb(slider1.value, slider2.value, slider3.value)
            }
            R.id.pspdf__custom_color_picker_hex -> {
                try {
                    // The field holds the hex digits without "#", so for example "00FF00" parses
                    // as green. On failure currentColor keeps its old value, and with
                    // notifyListener set the listener still receives that old value.
                    currentColor = Color.parseColor("#${hexEditText.text}")
                    hexEditContainer.error = null
                } catch (e: IllegalArgumentException) {
                    hexEditContainer.error = LocalizationUtils.getString(context, R.string.pspdf__color_picker_invalid_color_value)
                }
            }
        }
        if (notifyListener) {
            listener?.onColorPicked(currentColor)
        }
    }

    private fun updateFieldsWithColor() {
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = floatArrayOf(0f, 0f, 0f)
                ColorUtils.colorToHSL(currentColor, hsl)
                slider1.setValue(hsl[0].toInt(), false)
                // For example, pure red converts to HSL (0, 1.0, 0.5) and sets the sliders to 0,
                // 100 and 50; toInt truncates any fractional part.
                slider2.setValue((hsl[1] * PERCENT_MAX).toInt(), false)
                slider3.setValue((hsl[2] * PERCENT_MAX).toInt(), false)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                slider1.setValue(Color.red(currentColor), false)
                slider2.setValue(Color.green(currentColor), false)
                slider3.setValue(Color.blue(currentColor), false)
            }
            R.id.pspdf__custom_color_picker_hex -> {
                // In hex mode a successful parse changes currentColor, which runs this line and
                // rewrites the typed text in the formatted form produced here.
                hexEditText.setText(StringUtils.colorToHexColor(currentColor, false, false))
            }
        }
    }

    /**
     * Interface to be notified about picked colors.
     */
    interface OnColorPickedListener {
        /**
         * Called when a color has been picked.
         *
         * @param color The new color.
         */
        fun onColorPicked(@ColorInt color: Int)
    }
}
