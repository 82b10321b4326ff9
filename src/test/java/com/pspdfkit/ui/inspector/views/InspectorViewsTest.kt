/*
 * Robolectric tests for the annotation inspector's picker views. Each test builds one picker,
 * places it as the content of a bare AppCompat activity and drives it the way a user would:
 * clicks, the slider's accessibility action, spinner selections and typed text. It then checks
 * both what the view shows and the values its listener receives. Every listener appends to picks,
 * so comparing the whole list proves each value was reported once and in order. Helpers walk the
 * view tree depth-first to find widgets by type, tag, id or class name instead of by layout
 * position.
 */
package com.pspdfkit.ui.inspector.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.view.accessibility.AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.ui.fonts.Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class InspectorViewsTest {
    /**
     * Has no layout of its own; show swaps in the view under test as the content.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh activity and an empty
     * picks list.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val picks = mutableListOf<Any>()

    /**
     * Idling the main looper after setContentView runs the layout and posted adapter work, so
     * children and RecyclerView rows exist when the test looks.
     */
    private fun <V : View> show(view: V): V {
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Pre-order, depth-first and including the view itself, so a parent comes before its children
     * in the returned list.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    private inline fun <reified T : View> View.all(): List<T> = descendants().filterIsInstance<T>()

    /**
     * Only the TextView's own visibility is checked, so a visible TextView inside a GONE parent is
     * still listed; EditText and SwitchCompat count too, being TextView subclasses.
     */
    private fun View.texts() = all<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /** Moves the slider as the user does, through its accessibility action. */
    private fun SeekBar.slideTo(progress: Int) =
        performAccessibilityAction(AccessibilityAction.ACTION_SET_PROGRESS.id, Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, progress.toFloat()) })

    @Test
    fun sliderShowsItsValueInItsUnitAndReportsOnlyTheUsersMoves() {
        // The format puts the value in %1$s and turns %% into a literal percent sign, so 55 shows
        // as "55 %"; the range is 10 to 100.
        val slider = show(SliderPickerInspectorView(activity, "Opacity", "%1\$s %%", 10, 100, 55) { _, value -> picks += value })
        assertTrue(slider.texts().containsAll(listOf("Opacity", "55 %")))
        // Progress counts from the minimum, so progress 90 is value 100 (10 + 90), as the next
        // line checks.
        slider.all<SeekBar>().single().slideTo(90)
        assertEquals(listOf(100), picks)
        assertTrue("100 %" in slider.texts())
        // Set from outside, a value is moved into the range and not reported.
        slider.setValue(3)
        assertEquals(10, slider.value)
        assertEquals(listOf(100), picks)
    }

    @Test
    fun colorRowOpensItsPaletteAndTakesThePickedColor() {
        val palette = ColorPickerInspectorDetailView(activity, listOf(Color.RED, Color.GREEN, Color.BLUE), Color.RED, false)
        val row = show(ColorPickerInspectorView(activity, "Color", listOf(Color.RED, Color.GREEN, Color.BLUE), Color.RED, palette) { _, color -> picks += color })
        // The palette starts hidden, and clicking the row's first child shows it.
        assertEquals(View.GONE, palette.visibility)
        (row.getChildAt(0)).performClick()
        assertEquals(View.VISIBLE, palette.visibility)
        // Swatches are recognised by their Int tag, which holds each swatch's colour.
        val swatches = palette.all<View>().filter { it.tag is Int }
        assertEquals(listOf(Color.RED), swatches.filter { it.isSelected }.map { it.tag })
        swatches.single { it.tag == Color.BLUE }.performClick()
        assertEquals(listOf(Color.BLUE), picks)
        assertEquals(Color.BLUE, row.color)
        // Only the newly picked swatch is selected, so the selection moved from red to blue rather
        // than being added.
        assertEquals(listOf(Color.BLUE), swatches.filter { it.isSelected }.map { it.tag })
        // A palette without the custom picker has no recent colours, variations or hex field.
        assertTrue(palette.all<EditText>().isEmpty())
    }

    @Test
    fun fontListMarksThePickedFontAndListsMissingFontsAsUnavailable() {
        val serif = Font("Serif", Typeface.SERIF)
        // "Missing" has no typeface, which makes it the unavailable entry in the list.
        val fonts = listOf(Font("Sans", Typeface.SANS_SERIF), serif, Font("Missing"))
        val picker = show(FontPickerInspectorView(activity, fonts, fonts[0]) { picks += it })
        // A child index stands for the adapter position here, which holds while all three rows are
        // laid out.
        val rows = picker.all<RecyclerView>().single().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertEquals(listOf("Sans", "Serif", "Font Missing is not available"), rows.map { it.texts().first() })
        assertFalse(rows[2].isEnabled)
        // A row counts as checked when its checkmark view, found by id, is VISIBLE.
        fun checked() = rows.map { it.all<View>().single { v -> v.id == com.pspdfkit.R.id.pspdf__font_checkmark }.visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false), checked())
        // The unavailable row is clicked first to show that a disabled row reports nothing; only
        // the later Serif click reaches picks.
        rows[2].performClick()
        rows[1].performClick()
        assertEquals(listOf<Any>(serif), picks)
        assertEquals(listOf(false, true, false), checked())
    }

    @Test
    fun contentEditingFontsShowBuiltInFontsAsPicturesAndDropAMissingFontOncePickedAway() {
        val sans = Font("Sans", Typeface.SANS_SERIF)
        // The current font, Frutiger, has no typeface and is the one listed by its bare name.
        val picker = show(ContentEditingFontNamesPickerView(activity, listOf(Font("Frutiger"), InternalFont.Helvetica, sans), Font("Frutiger")) { picks += it })
        val list = picker.all<RecyclerView>().single()
        // A font the device lacks is listed by its bare name; a built-in font by its picture.
        assertEquals("Frutiger", list.getChildAt(0).texts().single())
        assertTrue(list.getChildAt(1).texts().isEmpty())
        list.getChildAt(2).performClick()
        // The list update after the click is posted, so the looper is idled before counting items.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(sans), picks)
        // Picking Sans removes the unavailable Frutiger, taking the list from three items to two.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun borderStylesAreDrawnAsTheirLinesAndPicked() {
        val presets = listOf(BorderStylePreset.NONE, BorderStylePreset.SOLID, BorderStylePreset.DASHED_3_3)
        val picker = show(BorderStylePickerInspectorView(activity, "Line style", presets, BorderStylePreset.SOLID) { _, preset -> picks += preset })
        // Options are found by class simple name, so renaming that class breaks this lookup.
        val options = picker.all<View>().filter { it.javaClass.simpleName == "OptionView" }
        /** The share of the box's width that the line covers along the middle of the option. */
        fun inked(option: View): Float {
            val bitmap = Bitmap.createBitmap(option.width, option.height, Bitmap.Config.ARGB_8888)
            // The background is cleared first so that a selection background does not count as
            // line pixels.
            option.background = null
            option.draw(Canvas(bitmap))
            val y = option.height / 2
            // Samples the middle row across the central half of the width; for a width of 100 that
            // is x = 25 to 74, or 50 pixels.
            val xs = (option.width / 4 until option.width * 3 / 4)
            return xs.count { Color.alpha(bitmap.getPixel(it, y)) > 0 }.toFloat() / xs.count()
        }
        assertEquals(0f, inked(options[0]))
        assertEquals(1f, inked(options[1]))
        // A 3-on, 3-off dash covers about half the samples; the 0.3 to 0.7 window allows for dash
        // ends and phase.
        assertTrue(inked(options[2]) in 0.3f..0.7f)
        options[2].performClick()
        assertEquals(listOf<Any>(BorderStylePreset.DASHED_3_3), picks)
        assertEquals(BorderStylePreset.DASHED_3_3, picker.borderStylePreset)
        assertEquals(listOf(false, false, true), options.map { it.isSelected })
    }

    @Test
    fun lineEndsStackingMovesAndTogglesArePicked() {
        val ends = show(LineEndTypePickerInspectorView(activity, "Line start", listOf(LineEndType.NONE, LineEndType.OPEN_ARROW), LineEndType.NONE, true) { _, type -> picks += type })
        ends.all<View>().filter { it.javaClass.simpleName == "OptionView" }[1].performClick()
        // show replaces the line-end picker as content, but both listeners keep appending to the
        // same picks.
        val order = show(ZIndexInspectorView(activity, "Order") { _, move -> picks += move })
        order.all<TextView>().single { it.text == "To front" }.performClick()
        // A toggle shows the title of its state.
        val switch = show(TogglePickerInspectorView(activity, "Repeat", "On", "Off", false) { _, on -> picks += on }).all<SwitchCompat>().single()
        assertEquals("Off", switch.text)
        switch.performClick()
        assertEquals("On", switch.text)
        // One value comes from each of the three pickers, in the order they were used.
        assertEquals(listOf(LineEndType.OPEN_ARROW, ZIndexInspectorView.Move.TO_FRONT, true), picks)
    }

    @Test
    fun precisionsFollowTheUnitAndAreReportedWhenPicked() {
        // Inches, feet and yards take fractions of an inch; two decimal places become quarters.
        val inches = show(PrecisionPickerInspectorView(activity, "Precision", MeasurementPrecision.TWO_DP, Scale.UnitTo.IN) { _, p -> picks += p })
        // Asking for two decimal places in inches gives quarters.
        assertEquals(MeasurementPrecision.QUARTERS_INCH, inches.precision)
        assertEquals(MeasurementPrecision.WHOLE_INCH, inches.precisions.first())
        // Index 4 is the fifth entry of the inch list, which the next assertions expect to be
        // sixteenths.
        inches.all<Spinner>().single().setSelection(4)
        // The spinner reports its selection from work run on the main looper, so the looper is
        // idled before checking picks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(MeasurementPrecision.SIXTEENTHS_INCH), picks)
        // Metres take decimal places; halves of an inch become one decimal place.
        val metres = PrecisionPickerInspectorView(activity, "Precision", MeasurementPrecision.HALVES_INCH, Scale.UnitTo.M, null)
        assertEquals(MeasurementPrecision.ONE_DP, metres.precision)
        // For metres the choices are the first five precisions, and halves of an inch become
        // ONE_DP.
        assertEquals(MeasurementPrecision.values().take(5), metres.precisions)
    }

    @Test
    fun scaleTakesPositiveLengthsAndUnits() {
        val picker = show(ScalePickerInspectorView(activity, "Scale", Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.FT)) { _, scale -> picks += scale })
        // The first EditText is the "from" length and the second is the "to" length.
        val (from, to) = picker.all<EditText>()
        to.setText("2.5")
        // Clearing "from" adds no entry to picks, and the scale reported after it still has 1 as
        // "from".
        from.setText("")
        // Selecting by ordinal relies on the second spinner listing the units in Scale.UnitTo
        // order.
        picker.all<Spinner>()[1].setSelection(Scale.UnitTo.M.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(Scale(1f, Scale.UnitFrom.IN, 2.5f, Scale.UnitTo.FT), Scale(1f, Scale.UnitFrom.IN, 2.5f, Scale.UnitTo.M)),
            picks,
        )
    }

    @Test
    fun scaleFieldTakesZerosTypedAfterTheDecimalPoint() {
        val picker = show(ScalePickerInspectorView(activity, "Scale", Scale(1f, Scale.UnitFrom.IN, 1f, Scale.UnitTo.FT)) { _, scale -> picks += scale })
        val to = picker.all<EditText>()[1]
        to.setText("")
        "0.05".forEach { to.append(it.toString()) }
        assertEquals("0.05", to.text.toString())
        assertEquals(Scale(1f, Scale.UnitFrom.IN, 0.05f, Scale.UnitTo.FT), picker.scale)
    }
}
