/*
 * Tests the colour-picking views, color history and variation generator on a plain AppCompat host
 * activity. Views are shown with show(), which sets them as content and drains the main looper.
 * The tests then walk the view tree to find sliders, hex fields and colour swatches. The listeners
 * put every reported colour into picks, so assertions read what a user would have picked. The
 * history is rebuilt from the context each time, which shows that recent colours persist between
 * picker instances.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.inspector.color.ColorHistory
import com.pspdfkit.internal.ui.inspector.color.ColorVariationGenerator
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ColorPickingTest {
    /**
     * The AppCompat theme is set before super.onCreate, so the AppCompat and Material widgets
     * inside the pickers inflate with the attributes they require.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    /**
     * JUnit makes a new test instance per test, so this list starts empty in each test.
     */
    private val picks = mutableListOf<Int>()

    /**
     * Draining the main looper lets layout and any posted work of the new view finish before the
     * test reads it.
     */
    private fun <V : View> show(view: V): V {
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * A pre-order walk: the view itself comes first, then each child's subtree in child order.
     * Swatch and slider order therefore follows layout order.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    private inline fun <reified T : View> View.all(): List<T> = descendants().filterIsInstance<T>()

    /**
     * Swatches are recognised by an Int tag holding their colour. Views that are not shown are
     * left out, so hidden swatch rows do not count.
     */
    private fun View.swatchColors() = all<View>().filter { it.tag is Int && it.isShown }.map { it.tag as Int }

    @Test
    fun customColorIsPickedByHexOffersItsVariationsAndIsRememberedAsRecent() {
        val detail = show(CustomColorPickerInspectorDetailView(activity, listOf(Color.RED), Color.RED))
        detail.setOnColorPickedListener { _, color -> picks += color }
        val picker = detail.all<CustomColorPickerView>().single()
        picker.setCurrentMode(R.id.pspdf__custom_color_picker_hex)
        val hex = picker.all<EditText>().single()
        // The hex field starts from the initial colour, written as six upper-case digits with no
        // '#'.
        assertEquals("FF0000", hex.text.toString())
        hex.setText("00FF00")
        // Only the Done editor action commits the typed hex. The listener fires then, once, with
        // the new colour.
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf(Color.GREEN), picks)
        // The palette and six lighter-to-darker greens and six neighbouring hues.
        val variations = ColorVariationGenerator().generateVariations(Color.GREEN, 6)
        assertEquals(listOf(Color.RED) + variations, detail.swatchColors())
        assertTrue(ColorHistory(activity).recentColors.isEmpty())

        // Once the picker leaves the screen, the colour picked last is a recent colour.
        show(View(activity))
        // A fresh ColorHistory on the same context reads back the colour, so the history outlives
        // the picker that wrote it.
        assertEquals(listOf(Color.GREEN), ColorHistory(activity).recentColors)
        val next = show(CustomColorPickerInspectorDetailView(activity, listOf(Color.RED), Color.BLUE))
        // Index 1 is the slot right after the single palette colour, where the remembered green
        // now appears.
        assertEquals(Color.GREEN, next.swatchColors()[1])
    }

    @Test
    fun customPickerBuildsColorsFromSlidersAndRefusesBadHex() {
        val picker = show(CustomColorPickerView(activity))
        picker.listener = object : CustomColorPickerView.OnColorPickedListener {
            override fun onColorPicked(color: Int) {
                picks += color
            }
        }
        // The first three sliders in tree order are hue, saturation and lightness.
        val (hue, saturation, lightness) = picker.all<SeekBar>()
        for ((slider, value) in listOf(hue to 120, saturation to 50, lightness to 50)) {
            // Each slider is moved with the accessibility set-progress action, with the target
            // value put in the argument bundle as a float.
            slider.performAccessibilityAction(
                AccessibilityAction.ACTION_SET_PROGRESS.id,
                Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat()) },
            )
        }
        // Hue 120 with saturation and lightness at 50% gives chroma 0.5 and offset 0.25. That
        // makes green 0.75 (191) and red and blue 0.25 (64), which is #40BF40.
        assertEquals(Color.parseColor("#40BF40"), picks.last())

        // Hex that is no colour shows an error and keeps the colour.
        picker.setCurrentMode(R.id.pspdf__custom_color_picker_hex)
        val hex = picker.all<EditText>().single()
        hex.setText("nocolor")
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Bad typed hex is reported as an error on the field's TextInputLayout, not through a
        // toast.
        assertEquals("Invalid color value", picker.all<TextInputLayout>().single().error.toString())
        assertEquals(Color.parseColor("#40BF40"), picker.currentColor)

        // Pasted hex is taken with or without its "#"; other text only shows a message.
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        val paste = picker.findViewById<Button>(R.id.pspdf__paste_hex_button)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("color", "ff8800"))
        paste.performClick()
        assertEquals(Color.rgb(255, 136, 0), picks.last())
        assertEquals("FF8800", hex.text.toString())
        clipboard.setPrimaryClip(ClipData.newPlainText("color", "banana"))
        paste.performClick()
        // Unparsable pasted text is reported by a toast, unlike typed text, and the current colour
        // stays unchanged.
        assertEquals("Invalid color value", ShadowToast.getTextOfLatestToast())
        assertEquals(Color.rgb(255, 136, 0), picker.currentColor)
    }

    @Test
    fun hueIsKeptWhileSaturationIsDraggedToZeroAndBack() {
        val picker = show(CustomColorPickerView(activity))
        val (hue, saturation) = picker.all<SeekBar>()
        // At zero saturation every hue gives the same grey, so the hue slider must keep 120 on its
        // own for the green to come back.
        for ((slider, value) in listOf(hue to 120, saturation to 0, saturation to 50)) {
            slider.performAccessibilityAction(
                AccessibilityAction.ACTION_SET_PROGRESS.id,
                Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat()) },
            )
        }
        // Lightness is never moved here, yet the result equals the earlier 50%-lightness green, so
        // the lightness slider starts at 50.
        assertEquals(Color.parseColor("#40BF40"), picker.currentColor)
        assertEquals(120, hue.progress)
    }

    @Test
    fun historyKeepsTheNewestEighteenVisibleColorsOnce() {
        val history = ColorHistory(activity)
        (1..20).forEach { history.addColor(Color.rgb(it, 0, 0)) }
        history.addColor(Color.rgb(10, 0, 0))
        history.addColor(Color.TRANSPARENT)
        val recent = history.recentColors
        assertEquals(ColorHistory.MAX_HISTORY, recent.size)
        assertEquals(listOf(Color.rgb(10, 0, 0), Color.rgb(20, 0, 0), Color.rgb(19, 0, 0)), recent.take(3))
        assertEquals(Color.rgb(3, 0, 0), recent.last())
        assertEquals(1, recent.count { it == Color.rgb(10, 0, 0) })
    }

    @Test
    fun variationsOfAGrayAreAGrayRampAndOfAColorItsLightnessesAndHues() {
        val generator = ColorVariationGenerator()
        // A grey gets a ramp from black to white instead of hue variations. With three steps the
        // middle is 128 grey.
        assertEquals(listOf(Color.BLACK, Color.rgb(128, 128, 128), Color.WHITE), generator.generateVariations(Color.GRAY, 3))
        val hsl = generator.generateVariations(Color.RED, 6).map { FloatArray(3).apply { ColorUtils.colorToHSL(it, this) } }
        // Six lightness steps plus six neighbouring hues make twelve colours.
        assertEquals(12, hsl.size)
        // Lightness climbs from 0.1 to 0.9 in the red's hue.
        assertEquals(listOf(0.1f, 0.23f, 0.37f, 0.5f, 0.7f, 0.9f), hsl.take(6).map { Math.round(it[2] * 100) / 100f })
        // Red's hue is 0, which the HSL conversion may report as just under 360, so both ends are
        // accepted.
        assertTrue(hsl.take(6).all { it[0] < 1f || it[0] > 359f })
        // Hues spread over 160 degrees round red's 0, from 280 on.
        assertEquals(listOf(280, 307, 333, 0, 27, 53), hsl.drop(6).map { Math.round(it[0]) % 360 })
    }
}
