/*
 * Tests the annotation inspectors on an activity showing a rendered fragment. It covers creation
 * inspectors built from a creation controller, the bottom sheet that hosts them, editing appliers
 * and pickers tied to the editing handler and undo manager, and content-editing pickers over a
 * formatter that records what it is asked. creating enters creation mode and returns the
 * controller the listener received, show stacks views in a vertical layout and lays them out, and
 * descendants flattens a view tree so tests can find seek bars, spinners, lists and swatches.
 * Picks are made through accessibility actions, clicks and spinner selections, then read back from
 * the controller, the preferences, the document or the formatter. Where a pick writes into the
 * document, the licence check refuses it and the test expects that exception.
 */
package com.pspdfkit.internal.views.inspector

import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.internal.views.inspector.contentediting.ContentEditingInspectorFactory
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The inspectors of the annotation modes on a fragment showing the sample, over the modes' handlers of the document view
 * (behind the fragment's licence gate, which refuses the modes under the stand-in licence).
 */
@RunWith(RobolectricTestRunner::class)
class InspectorTest {
    private val activity = showRendered().get()
    private val fragment: PdfFragment = activity.pdfFragment
    /**
     * Every preference lookup uses this variant, so reads match what the inspector wrote.
     */
    private val variant = AnnotationToolVariant.defaultVariant()

    /** The creation mode's handler for the tool, as the fragment's listeners get it. */
    private fun creating(tool: AnnotationTool): AnnotationCreationController {
        val entered = mutableListOf<AnnotationCreationController>()
        // The listener is added before the mode is entered so that the enter callback is caught; a
        // change callback counts as well.
        fragment.addOnAnnotationCreationModeChangeListener(object : AnnotationManager.OnAnnotationCreationModeChangeListener {
            override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) { entered += controller }
            override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) { entered += controller }
            override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) = Unit
        })
        activity.documentView.enterAnnotationCreationMode(tool)
        // single() fails if no callback or more than one arrived, for instance when a listener
        // from an earlier call in the same test also fires.
        return entered.single()
    }

    private fun show(views: List<PropertyInspectorView>) {
        // addContentView layers the views over the existing content at full width.
        activity.addContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it.view) }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    @Test
    fun creationInspectorOffersTheToolsPropertiesAndEachPickGoesToTheControllerAndPreferences() {
        val controller = creating(AnnotationTool.LINE)
        val views = AnnotationCreationInspectorFactory(controller).getInspectorViews(AnnotationTool.LINE, variant)
        assertEquals(
            listOf(
                R.id.pspdf__annotation_inspector_view_foreground_color_picker, R.id.pspdf__annotation_inspector_view_thickness_picker,
                R.id.pspdf__annotation_inspector_view_border_style_picker, R.id.pspdf__annotation_inspector_view_line_start_picker,
                R.id.pspdf__annotation_inspector_view_line_end_picker, R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker,
                R.id.pspdf__annotation_inspector_view_alpha_picker,
            ),
            views.drop(1).map { it.view.id },
        )
        assertTrue(views[0] is ShapeAnnotationPreviewInspectorView)
        show(views)
        val thickness = views.single { it.view.id == R.id.pspdf__annotation_inspector_view_thickness_picker } as SliderPickerInspectorView
        thickness.descendants().filterIsInstance<SeekBar>().single()
            .performAccessibilityAction(AccessibilityAction.ACTION_SET_PROGRESS.id, Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, 9f) })
        // The slider starts at 1: progress 9 is thickness 10.
        assertEquals(listOf(10f, 10f), listOf(controller.thickness, fragment.annotationPreferences.getThickness(AnnotationTool.LINE, variant)))
        // The end picker changes the end and keeps the start.
        val start = controller.lineEnds.first
        // The start is captured before the click, so the next assertion proves it is unchanged.
        val end = views.single { it.view.id == R.id.pspdf__annotation_inspector_view_line_end_picker }.view as LineEndTypePickerInspectorView
        // The clickable descendants are taken in LineEndType order, so CIRCLE's ordinal selects
        // that button.
        end.descendants().filter { it.hasOnClickListeners() }[LineEndType.CIRCLE.ordinal].performClick()
        assertEquals(androidx.core.util.Pair(start, LineEndType.CIRCLE), controller.lineEnds)
        // The pick is also saved as the line tool's preference for this variant.
        assertEquals(controller.lineEnds, fragment.annotationPreferences.getLineEnds(AnnotationTool.LINE, variant))
    }

    @Test
    fun theSheetOpensAsWideAsTheDocumentAndShowsAgainOnceHidden() {
        val controller = creating(AnnotationTool.SQUARE)
        // Running twice checks that the sheet opens again after it has been hidden.
        repeat(2) {
            controller.toggleAnnotationInspector()
            // One second of looper time lets the sheet's show and hide animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(activity.documentView.width, activity.findViewById<View>(R.id.pspdf__bottom_sheet_layout)!!.width)
            controller.toggleAnnotationInspector()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // A hidden sheet is removed from the hierarchy, not just made invisible.
            assertEquals(null, activity.findViewById<View>(R.id.pspdf__bottom_sheet_layout))
        }
    }

    @Test
    fun courierPickedInTheFreeTextInspectorIsTheFontOfTheNextFreeText() {
        val controller = creating(AnnotationTool.FREETEXT)
        controller.toggleAnnotationInspector()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<View>(R.id.pspdf__annotation_inspector_view_font_picker)!!.descendants().filterIsInstance<RecyclerView>().single()
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Each row's tag holds its Font, and only enabled rows count.
        assertEquals(listOf("Helvetica", "Courier", "Times"), rows.filter { it.isEnabled }.map { (it.tag as Font).name })
        // rows[1] is Courier only while no disabled row comes before it.
        rows[1].performClick()
        // A tap on the page makes the free text, which the licence then refuses to store.
        activity.documentView.run { viewPoint(0, 300f, 300f).let { tap(it.x, it.y) } }
        val mode = activity.documentView.getChildWithPageIndex(0)!!.specialModeView.currentMode
        // The free text being created is private to the current mode, so reflection reads its
        // editedAnnotation field.
        assertEquals("Courier", (mode.javaClass.getDeclaredField("editedAnnotation").apply { isAccessible = true }.get(mode) as FreeTextAnnotation).fontName)
    }

    @Test
    fun aLoneColourPickerIsTheDetailedOneAndSignaturesAndNotesHaveNoInspector() {
        val controller = creating(AnnotationTool.HIGHLIGHT)
        val factory = AnnotationCreationInspectorFactory(controller)
        val views = factory.getInspectorViews(AnnotationTool.HIGHLIGHT, variant)
        // The highlight tool offers only colour and alpha, so the detailed colour picker leads.
        assertTrue(views[0] is ColorPickerInspectorDetailView)
        assertEquals(R.id.pspdf__annotation_inspector_view_alpha_picker, views[1].view.id)
        // A note yields an empty list, and a signature reports no inspector views at all.
        assertEquals(emptyList<PropertyInspectorView>(), factory.getInspectorViews(AnnotationTool.NOTE, variant))
        assertFalse(factory.hasInspectorViews(AnnotationTool.SIGNATURE, variant))
        assertTrue(factory.hasInspectorViews(AnnotationTool.HIGHLIGHT, variant))
        // The inspector shows no half-transparent colours.
        controller.color = 0x80FF0000.toInt()
        // 0x80 in the top byte is the alpha, and building the views rejects such a colour with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { factory.getInspectorViews(AnnotationTool.HIGHLIGHT, variant) }
    }

    @Test
    fun aMeasurementToolsScaleIsPickedSavedAndTheNextMeasurementStartsFromIt() {
        val controller = creating(AnnotationTool.MEASUREMENT_DISTANCE)
        val views = AnnotationCreationInspectorFactory(controller).getInspectorViews(AnnotationTool.MEASUREMENT_DISTANCE, variant)
        // The scale stands apart, before the style pickers.
        assertTrue(views[0] is InspectorViewSpacer && views[2] is InspectorViewDivider)
        show(views)
        val precision = (views[1] as ScaleSelectPickerInspectorView).descendants().filterIsInstance<PrecisionPickerInspectorView>().single()
        // Spinner positions are the precision ordinals less five.
        precision.descendants().filterIsInstance<Spinner>().single().setSelection(MeasurementPrecision.SIXTEENTHS_INCH.ordinal - 5)
        shadowOf(Looper.getMainLooper()).idle()
        val picked = controller.measurementValueConfiguration
        assertEquals(MeasurementPrecision.SIXTEENTHS_INCH, picked.precision)
        // The editor keeps the picked configuration as its only one.
        assertEquals(listOf(picked), fragment.measurementValueConfigurationEditor!!.configurations)
        val next = AnnotationCreationInspectorFactory(creating(AnnotationTool.MEASUREMENT_PERIMETER))
        // The next measurement tool's scale picker opens on the configuration saved by the
        // previous pick.
        assertEquals(picked, (next.getInspectorViews(AnnotationTool.MEASUREMENT_PERIMETER, variant)[1] as ScaleSelectPickerInspectorView).configuration)
    }

    @Test
    fun editingAppliersChangeTheAnnotationsTheirPropertyFits() {
        val factory = AnnotationEditingInspectorFactory(activity.documentView.annotationEditingHandler)
        val square = SquareAnnotation(0, RectF(100f, 200f, 200f, 100f))
        val text = FreeTextAnnotation(0, RectF(100f, 400f, 300f, 300f), "Note")
        // The thickness setter writes borderWidth, so 7 reads back as 7f.
        assertTrue(ThicknessSetter(7, factory)(square))
        assertEquals(7f, square.borderWidth)
        assertTrue(TextSizeSetter(20, factory)(text))
        assertEquals(20f, text.textSize)
        // A square has no text size.
        assertFalse(TextSizeSetter(20, factory)(square))
    }

    @Test
    fun zOrderMovesAreRecordedForUndoAndLeaveOnlyTheMovesThatRemain() {
        val annotations = fragment.document!!.annotationProvider.getAnnotations(0)
        val square = annotations.first { it.type == AnnotationType.SQUARE }
        val from = annotations.indexOf(square)
        activity.documentView.enterAnnotationEditingMode(listOf(square))
        // createZIndexPicker returns null when there is no picker; the !! makes that fail here.
        val picker = AnnotationEditingInspectorFactory(activity.documentView.annotationEditingHandler).createZIndexPicker(square)!!
        show(listOf(picker))
        val buttons = picker.descendants().filter { it.hasOnClickListeners() }
        // The buttons are taken in Move's order, so the TO_FRONT ordinal picks that button.
        buttons[ZIndexInspectorView.Move.TO_FRONT.ordinal].performClick()
        // The move is recorded asynchronously, so the test waits until undo becomes possible.
        idleMainUntil { fragment.undoManager!!.canUndo() }
        // With the annotation at the front, the last two buttons are disabled and the first two
        // stay enabled.
        assertEquals(listOf(true, true, false, false), buttons.map { it.isEnabled })
        // The recorded move undoes to where the annotation was.
        fragment.undoManager!!.undo()
        // getZIndex returns the index the square had before the move.
        assertEquals(from, fragment.document!!.annotationProvider.getZIndex(square))
    }

    @Test
    fun aSquaresFillAndThicknessPickedInTheEditingInspectorChangeItForUndo() {
        val square = fragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.SQUARE }
        val before = listOf(square.fillColor, square.borderWidth)
        // Selecting on the page is refused under the stand-in licence: the editing mode's handler takes the square.
        val handler = activity.documentView.annotationEditingHandler
        handler.selectAnnotationForEditing(listOf(square))
        handler.toggleAnnotationInspector()
        shadowOf(Looper.getMainLooper()).idle()
        val swatch = activity.findViewById<View>(R.id.pspdf__annotation_inspector_view_fill_color_picker)!!.descendants()
            .first { it.tag is Int && it.tag != square.fillColor }
        val thickness = activity.findViewById<View>(R.id.pspdf__annotation_inspector_view_thickness_picker)!!.descendants().filterIsInstance<SeekBar>().single()
        // Each pick changes the square and is recorded; writing it into the document needs the licence, which refuses it.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { swatch.performClick() }
        assertThrows(InvalidPSPDFKitLicenseException::class.java) {
            thickness.performAccessibilityAction(AccessibilityAction.ACTION_SET_PROGRESS.id, Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, 7f) })
        }
        // Both picks took effect before the write was refused; progress 7 is thickness 8 because
        // the slider starts at 1.
        assertEquals(listOf(swatch.tag as Int, 8f), listOf(square.fillColor, square.borderWidth))
        // Each undo writes the value back as the picks do, which the licence refuses too.
        repeat(2) { assertThrows(InvalidPSPDFKitLicenseException::class.java) { fragment.undoManager!!.undo() } }
        // Despite the refused writes, both values are back to their state before the picks.
        assertEquals(before, listOf(square.fillColor, square.borderWidth))
    }

    /** The content-editing mode's handler, as the document view makes it behind the fragment's licence gate. */
    private val contentEditing: ContentEditingController by lazy { activity.documentView.run { enterContentEditingMode(); contentEditingHandler!! } }

    /** A formatter of a text block being edited, noting what it is asked to do. */
    private val formats = mutableListOf<Any>()
    /**
     * Appends every call to formats in order, so a test can compare the whole sequence of
     * requests.
     */
    private val formatter = object : ContentEditingFormatter {
        // These three sizes are the presets that the size spinner lists.
        override val availableFontSizes = listOf(10, 12, 14)
        override fun applyFormat(styleInfo: StyleInfo) { formats += styleInfo }
        override fun setTextAlignment(alignment: Alignment) { formats += alignment }
        override fun setLineSpacing(lineSpacingFactor: Float) { formats += lineSpacingFactor }
        override fun setFaceName(faceName: String) { formats += faceName }
        override fun setFontSize(fontSize: Int) { formats += fontSize }
    }

    @Test
    fun contentEditingInspectorShowsTheTextsStyleAndFormatsWithThePicks() {
        val factory = ContentEditingInspectorFactory(contentEditing)
        val helvetica12 = StyleInfo(StyleInfo.FontRef("Helvetica", 12f), Color.BLUE)
        val sizes = factory.getContentEditingFontSizePickerView(formatter, helvetica12)
        val spacings = factory.getContentEditingLineSpacingPickerView(formatter, 1.15f)
        // A size or spacing that is none of the presets is listed first.
        val oddSize = factory.getContentEditingFontSizePickerView(formatter, StyleInfo(StyleInfo.FontRef("Helvetica", 10.5f)))
        val oddSpacing = factory.getContentEditingLineSpacingPickerView(formatter, 1.3f)
        val colors = factory.getContentEditingColorPicker(formatter, helvetica12)
        // Each plain view is wrapped as a PropertyInspectorView so show can add it.
        show(listOf(sizes, spacings, oddSize, oddSpacing, colors).map { view -> PropertyInspectorView { view } })
        fun View.spinner() = descendants().filterIsInstance<Spinner>().single()
        fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }
        // Font size 12f is a preset, so it is selected in place rather than added.
        assertEquals("12", sizes.spinner().selectedItem)
        assertEquals("1.15", spacings.spinner().selectedItem)
        // 10.5 is not a preset, so it is put ahead of 10, 12 and 14.
        assertEquals(listOf("10.5", "10", "12", "14"), oddSize.spinner().items())
        assertEquals(listOf("1.3", "1", "1.15", "1.5", "2"), oddSpacing.spinner().items())
        // Position 2 of the sizes 10, 12, 14 is 14, and position 3 of the spacings 1, 1.15, 1.5, 2
        // is 2, which gives the first two entries of formats.
        sizes.spinner().setSelection(2)
        spacings.spinner().setSelection(3)
        val swatch = colors.descendants().first { it.tag is Int }
        swatch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The colour pick reaches applyFormat as a StyleInfo that carries only the colour.
        assertEquals(listOf(14, 2f, StyleInfo(colorInt = swatch.tag as Int)), formats)
    }

    @Test
    fun aFontTheDeviceLacksIsListedFirstAndThePickedFontsNameIsApplied() {
        val factory = ContentEditingInspectorFactory(contentEditing)
        val faces = listOf("Helvetica", "Courier").map { FaceListEntry(it, listOf(FaceListEntry.Variant("/fonts/$it.ttf"))) }
        // Frutiger is not among the faces, so the picker adds it as an extra row.
        val fonts = factory.getContentEditingFontPickerView(faces, formatter, StyleInfo(StyleInfo.FontRef("Frutiger", 12f)))
        show(listOf(PropertyInspectorView { fonts }))
        val list = fonts.descendants().filterIsInstance<RecyclerView>().single()
        // Three rows: the missing Frutiger plus the two faces.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Frutiger", list.getChildAt(0).descendants().filterIsInstance<TextView>().first { it.visibility == View.VISIBLE }.text)
        // Child 2 is Courier, after Frutiger and Helvetica.
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only setFaceName is called, with the picked face's name.
        assertEquals(listOf<Any>("Courier"), formats)
    }
}
