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
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.internal.views.inspector.contentediting.ContentEditingInspectorFactory
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The inspectors of the annotation modes on a fragment showing the sample. The modes' handlers, which are the
 * controllers, sit behind the licence gate, so the tests give the factories a controller of their own over the fragment.
 */
@RunWith(RobolectricTestRunner::class)
class InspectorTest {
    private val activity = showRendered().get()
    private val fragment: PdfFragment = activity.pdfFragment
    private val variant = AnnotationToolVariant.defaultVariant()

    /** What the controller keeps (by property name) and the other calls made on it. */
    private val values = mutableMapOf<String, Any?>(
        "Color" to Color.RED, "FillColor" to Color.TRANSPARENT, "OutlineColor" to Color.BLACK, "Thickness" to 5f,
        "TextSize" to 12f, "Alpha" to 1f, "BorderStylePreset" to BorderStylePreset.SOLID, "Font" to InternalFont.Helvetica,
        "LineEnds" to androidx.core.util.Pair(LineEndType.NONE, LineEndType.OPEN_ARROW), "OverlayText" to "", "RepeatOverlayText" to false,
    )
    private val calls = mutableListOf<String>()

    private fun <T> controller(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        val name = method.name
        when {
            name == "getFragment" -> fragment
            name == "getAnnotationManager" -> Proxy.newProxyInstance(type.classLoader, arrayOf(AnnotationManager::class.java)) { _, _, _ -> null }
            name.startsWith("get") -> values[name.drop(3)]
            name == "setLineEnds" -> null.also { values["LineEnds"] = androidx.core.util.Pair(args[0], args[1]) }
            name.startsWith("set") -> null.also { values[name.drop(3)] = args[0] }
            else -> null.also { calls += "$name ${args?.toList()}" }
        }
    })

    private fun show(views: List<PropertyInspectorView>) {
        activity.addContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it.view) }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    @Test
    fun creationInspectorOffersTheToolsPropertiesAndEachPickGoesToTheController() {
        val factory = AnnotationCreationInspectorFactory(controller(AnnotationCreationController::class.java))
        val views = factory.getInspectorViews(AnnotationTool.LINE, variant)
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
        assertEquals(thickness.value.toFloat(), values["Thickness"])
        assertTrue(thickness.value != 5)
        // The end picker changes the end and keeps the start.
        val end = views.single { it.view.id == R.id.pspdf__annotation_inspector_view_line_end_picker }.view as LineEndTypePickerInspectorView
        end.descendants().filter { it.hasOnClickListeners() }[LineEndType.CIRCLE.ordinal].performClick()
        assertEquals(androidx.core.util.Pair(LineEndType.NONE, LineEndType.CIRCLE), values["LineEnds"])
    }

    @Test
    fun aLoneColourPickerIsTheDetailedOneAndSignaturesAndNotesHaveNoInspector() {
        val factory = AnnotationCreationInspectorFactory(controller(AnnotationCreationController::class.java))
        val views = factory.getInspectorViews(AnnotationTool.HIGHLIGHT, variant)
        assertTrue(views[0] is ColorPickerInspectorDetailView)
        assertEquals(R.id.pspdf__annotation_inspector_view_alpha_picker, views[1].view.id)
        assertEquals(emptyList<PropertyInspectorView>(), factory.getInspectorViews(AnnotationTool.NOTE, variant))
        assertFalse(factory.hasInspectorViews(AnnotationTool.SIGNATURE, variant))
        assertTrue(factory.hasInspectorViews(AnnotationTool.HIGHLIGHT, variant))
        // The inspector shows no half-transparent colours.
        values["Color"] = 0x80FF0000.toInt()
        assertThrows(IllegalArgumentException::class.java) { factory.getInspectorViews(AnnotationTool.HIGHLIGHT, variant) }
    }

    @Test
    fun aMeasurementToolsScaleIsPickedSavedAndTheNextMeasurementStartsFromIt() {
        val factory = AnnotationCreationInspectorFactory(controller(AnnotationCreationController::class.java))
        val views = factory.getInspectorViews(AnnotationTool.MEASUREMENT_DISTANCE, variant)
        // The scale stands apart, before the style pickers.
        assertTrue(views[0] is InspectorViewSpacer && views[2] is InspectorViewDivider)
        show(views)
        val precision = (views[1] as ScaleSelectPickerInspectorView).descendants().filterIsInstance<PrecisionPickerInspectorView>().single()
        precision.descendants().filterIsInstance<Spinner>().single().setSelection(MeasurementPrecision.SIXTEENTHS_INCH.ordinal - 5)
        shadowOf(Looper.getMainLooper()).idle()
        val picked = values["MeasurementValueConfiguration"] as MeasurementValueConfiguration
        assertEquals(MeasurementPrecision.SIXTEENTHS_INCH, picked.precision)
        assertEquals(listOf(picked), fragment.measurementValueConfigurationEditor!!.configurations)
        val next = factory.getInspectorViews(AnnotationTool.MEASUREMENT_PERIMETER, variant)[1] as ScaleSelectPickerInspectorView
        assertEquals(picked, next.configuration)
    }

    @Test
    fun editingAppliersChangeTheAnnotationsTheirPropertyFits() {
        val factory = AnnotationEditingInspectorFactory(controller(AnnotationEditingController::class.java))
        val square = SquareAnnotation(0, RectF(100f, 200f, 200f, 100f))
        val text = FreeTextAnnotation(0, RectF(100f, 400f, 300f, 300f), "Note")
        assertTrue(ThicknessSetter(7, factory)(square))
        assertEquals(7f, square.borderWidth)
        assertTrue(TextSizeSetter(20, factory)(text))
        assertEquals(20f, text.textSize)
        // A square has no text size.
        assertFalse(TextSizeSetter(20, factory)(square))
    }

    @Test
    fun zOrderMovesAreRecordedAndLeaveOnlyTheMovesThatRemain() {
        val annotations = fragment.document!!.annotationProvider.getAnnotations(0)
        val square = annotations.first { it.type == AnnotationType.SQUARE }
        val from = annotations.indexOf(square)
        val factory = AnnotationEditingInspectorFactory(controller(AnnotationEditingController::class.java))
        val picker = factory.createZIndexPicker(square)!!
        show(listOf(picker))
        val buttons = picker.descendants().filter { it.hasOnClickListeners() }
        buttons[ZIndexInspectorView.Move.TO_FRONT.ordinal].performClick()
        idleMainUntil { calls.any { it.startsWith("recordAnnotationZIndexEdit") } }
        assertEquals(listOf("showEditedAnnotationPositionOnThePage [0]", "recordAnnotationZIndexEdit [$square, $from, ${annotations.size - 1}]"), calls)
        assertEquals(listOf(true, true, false, false), buttons.map { it.isEnabled })
    }

    /** A formatter of a text block being edited, noting what it is asked to do. */
    private val formats = mutableListOf<Any>()
    private val formatter = object : ContentEditingFormatter {
        override val availableFontSizes = listOf(10, 12, 14)
        override fun applyFormat(styleInfo: StyleInfo) { formats += styleInfo }
        override fun setTextAlignment(alignment: Alignment) { formats += alignment }
        override fun setLineSpacing(lineSpacingFactor: Float) { formats += lineSpacingFactor }
        override fun setFaceName(faceName: String) { formats += faceName }
        override fun setFontSize(fontSize: Int) { formats += fontSize }
    }

    @Test
    fun contentEditingInspectorShowsTheTextsStyleAndFormatsWithThePicks() {
        val factory = ContentEditingInspectorFactory(controller(ContentEditingController::class.java))
        val helvetica12 = StyleInfo(StyleInfo.FontRef("Helvetica", 12f), Color.BLUE)
        val sizes = factory.getContentEditingFontSizePickerView(formatter, helvetica12)
        val spacings = factory.getContentEditingLineSpacingPickerView(formatter, 1.15f)
        // A size or spacing that is none of the presets is listed first.
        val oddSize = factory.getContentEditingFontSizePickerView(formatter, StyleInfo(StyleInfo.FontRef("Helvetica", 10.5f)))
        val oddSpacing = factory.getContentEditingLineSpacingPickerView(formatter, 1.3f)
        val colors = factory.getContentEditingColorPicker(formatter, helvetica12)
        show(listOf(sizes, spacings, oddSize, oddSpacing, colors).map { view -> PropertyInspectorView { view } })
        fun View.spinner() = descendants().filterIsInstance<Spinner>().single()
        fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }
        assertEquals("12", sizes.spinner().selectedItem)
        assertEquals("1.15", spacings.spinner().selectedItem)
        assertEquals(listOf("10.5", "10", "12", "14"), oddSize.spinner().items())
        assertEquals(listOf("1.3", "1", "1.15", "1.5", "2"), oddSpacing.spinner().items())
        sizes.spinner().setSelection(2)
        spacings.spinner().setSelection(3)
        val swatch = colors.descendants().first { it.tag is Int }
        swatch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(14, 2f, StyleInfo(colorInt = swatch.tag as Int)), formats)
    }

    @Test
    fun aFontTheDeviceLacksIsListedFirstAndThePickedFontsNameIsApplied() {
        val factory = ContentEditingInspectorFactory(controller(ContentEditingController::class.java))
        val faces = listOf("Helvetica", "Courier").map { FaceListEntry(it, listOf(FaceListEntry.Variant("/fonts/$it.ttf"))) }
        val fonts = factory.getContentEditingFontPickerView(faces, formatter, StyleInfo(StyleInfo.FontRef("Frutiger", 12f)))
        show(listOf(PropertyInspectorView { fonts }))
        val list = fonts.descendants().filterIsInstance<RecyclerView>().single()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Frutiger", list.getChildAt(0).descendants().filterIsInstance<TextView>().first { it.visibility == View.VISIBLE }.text)
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>("Courier"), formats)
    }
}
