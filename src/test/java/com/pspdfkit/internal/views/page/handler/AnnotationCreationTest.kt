/*
 * Enters each creation tool on the document view itself, drives it with taps and drags given in
 * page 0's PDF points, and reads the result from the logged refusal. made resets the log, enters
 * the tool, runs the gesture, draws until a refusal appears, leaves the mode and returns the
 * refusal's first line, trimmed. Boxes print as left, top, right, bottom with PDF y growing
 * upward, so top is mostly the larger value. The magnifier shadow lets the measurement tools run
 * without a surface. The tests cover the tap tools, the inspectors, text and area drags,
 * measurement labels and their scales, and how pages take on the active tool.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.widget.SeekBar
import android.widget.Magnifier
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.measurements.MeasurementPrecision.SIXTEENTHS_INCH
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.touch
import com.pspdfkit.ui.viewPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The tools of the annotation creation mode on the sample's first page ("The quick brown fox…" at
 * y 650, 12 pt, from x 72). The fragment refuses the mode under the stand-in licence; these tests
 * start it behind that gate, from the document view. The document's annotation model checks the
 * licence too and refuses to store what the tools make, so each tool's annotation is seen in the
 * refusal that the fragment logs: its class, page and bounding box (left, top, right, bottom in PDF points).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AnnotationCreationTest.SurfacelessMagnifier::class])
class AnnotationCreationTest {

    /** Robolectric's windows have no surface for the platform magnifier of the measurement tools to copy: it shows nothing. */
    @Implements(Magnifier::class)
    class SurfacelessMagnifier {
        /**
         * Both calls are replaced by no-ops, so the measurement tools' magnifier does nothing.
         */
        @Implementation
        fun show(x: Float, y: Float) = Unit

        @Implementation
        fun dismiss() = Unit
    }

    /** What the tool made from the gesture on page 0, as the refusal names it. */
    private fun DocumentView.made(tool: AnnotationTool, gesture: DocumentView.() -> Unit): String {
        // Resetting first makes refusal see only this gesture's log; otherwise a previous tool's
        // refusal would be returned at once.
        ShadowLog.reset()
        enterAnnotationCreationMode(tool)
        gesture()
        drawUntil { refusal() != null }
        // The mode is left before returning, so the next call starts with no tool active.
        exitCurrentlyActiveMode()
        return refusal()!!
    }

    /**
     * Takes the first log that names the licence exception, keeps its first line and trims it:
     * "Failed to add InkAnnotation{…} to its page." gives "InkAnnotation{…}". The trims change
     * nothing when the prefix or suffix is missing, so the note's "Failed to create note
     * annotation." comes back whole.
     */
    private fun refusal() = ShadowLog.getLogs().firstOrNull { InvalidPSPDFKitLicenseException::class.java.name in it.msg }
        ?.msg?.lineSequence()?.first()?.removePrefix("Failed to add ")?.removeSuffix(" to its page.")

    /**
     * The tap lands at the view point of (x, y) on page 0.
     */
    private fun DocumentView.tapAt(x: Float, y: Float) = viewPoint(0, x, y).let { tap(it.x, it.y) }

    /** A drag through the PDF points of page 0, one event every 20 ms. */
    private fun DocumentView.drag(vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val p: PointF = viewPoint(0, x, y)
        // Events are stamped i × 20 ms, matching the 20 ms the looper is advanced after each one.
        dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, p.x, p.y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun theFragmentRefusesTheModeAndBehindItATapMakesANoteTextOrStamp() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        // The fragment's public entry throws; the document view's own entry, used by made, is not
        // gated.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { activity.pdfFragment.enterAnnotationCreationMode(AnnotationTool.NOTE) }
        assertEquals("Failed to create note annotation.", documentView.made(AnnotationTool.NOTE) { tapAt(300f, 200f) })
        // A free text box starts at the tap; a callout's box fits its text, with the knee of its line 100 pt left of it.
        assertEquals("FreeTextAnnotation{page=0, box=RectF(300.0, 300.0, 449.00702, 150.99297)}",
            documentView.made(AnnotationTool.FREETEXT) { tapAt(300f, 300f) })
        // A free text tap at (300, 300) gives a box about 149 pt wide and high, reaching down to
        // 150.99.
        assertEquals("FreeTextAnnotation{page=0, box=RectF(177.5, 250.00006, 320.0, 157.00006)}",
            documentView.made(AnnotationTool.FREETEXT_CALLOUT) { tapAt(300f, 250f) })
        // Near the page's corner the box is moved back onto the page.
        assertEquals("FreeTextAnnotation{page=0, box=RectF(446.26862, 149.00703, 595.27563, 0.0)}",
            documentView.made(AnnotationTool.FREETEXT) { tapAt(590f, 20f) })
        // A drag is no tap: the note tool makes nothing.
        ShadowLog.reset()
        documentView.enterAnnotationCreationMode(AnnotationTool.NOTE)
        documentView.drag(300f to 200f, 350f to 200f, 400f to 200f)
        documentView.drawUntil { true }
        // A null refusal means the note tool made nothing from the drag.
        assertNull(refusal())
        documentView.exitCurrentlyActiveMode()
        // A sound annotation is 20 by 15 pt around the tap (its top below its bottom, as the note's), recorded into once added.
        assertEquals("SoundAnnotation{page=0, box=RectF(90.0, 192.5, 110.0, 207.5)}", documentView.made(AnnotationTool.SOUND) { tapAt(100f, 200f) })
        // An image picked from the gallery is made a stamp, centred on the tap.
        val image = java.io.File(activity.cacheDir, "picked.png").apply {
            // A 90 by 60 px PNG, which becomes a 90 by 60 pt stamp from 255 to 345 and 470 to 530,
            // centred on (300, 500).
            outputStream().use { android.graphics.Bitmap.createBitmap(90, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        assertEquals("StampAnnotation{page=0, box=RectF(255.0, 530.0, 345.0, 470.0)}", documentView.made(AnnotationTool.IMAGE) {
            tapAt(300f, 500f)
            // The tap asks for an image from another activity; receiveResult returns the PNG's
            // file URI as the picked image.
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(image)))
        })
        // A stamp is picked in the stamp picker, then centred on the tap.
        assertEquals("StampAnnotation{page=0, box=RectF(200.0, 435.00003, 400.0, 365.00003)}", documentView.made(AnnotationTool.STAMP) {
            tapAt(300f, 400f)
            // The tap opens the stamp picker; idle lets its grid fill before the first stamp is
            // clicked, which gives a 200 by 70 pt box centred on (300, 400).
            val picker = StampPickerDialog.findFragment(activity.supportFragmentManager)!!
            shadowOf(Looper.getMainLooper()).idle()
            picker.stampPickerLayout!!.findViewById<RecyclerView>(R.id.pspdf__stamp_picker_grid)!!.getChildAt(0).performClick()
        })
    }

    @Test
    fun theInkAndFreeTextInspectorsOfferTheirStylesAndAThicknessPickedWidensTheNextInk() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        // As an app's toolbar would, the inspector is opened once the mode is entered.
        activity.pdfFragment.addOnAnnotationCreationModeChangeListener(object : AnnotationManager.OnAnnotationCreationModeChangeListener {
            override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) {
                controller.toggleAnnotationInspector()
            }
            override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) = Unit
            override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) = Unit
        })
        // For each id, whether a view with that id is currently in the activity.
        fun shown(vararg ids: Int) = ids.map { activity.findViewById<View>(it) != null }
        documentView.enterAnnotationCreationMode(AnnotationTool.FREETEXT)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true), shown(R.id.pspdf__annotation_inspector_view_font_picker,
            R.id.pspdf__annotation_inspector_view_text_size_picker, R.id.pspdf__annotation_inspector_view_foreground_color_picker))
        // The shown inspector follows the tool.
        documentView.enterAnnotationCreationMode(AnnotationTool.INK)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true, true), shown(R.id.pspdf__annotation_inspector_view_font_picker,
            R.id.pspdf__annotation_inspector_view_thickness_picker, R.id.pspdf__annotation_inspector_view_alpha_picker))
        // The thickness picker holds a single SeekBar; progress 19, set through accessibility,
        // gives the thickness 20 that the next ink is checked against.
        activity.findViewById<ViewGroup>(R.id.pspdf__annotation_inspector_view_thickness_picker)!!.descendants.filterIsInstance<SeekBar>().single()
            .performAccessibilityAction(AccessibilityAction.ACTION_SET_PROGRESS.id, Bundle().apply { putFloat(ACTION_ARGUMENT_PROGRESS_VALUE, 19f) })
        // Thickness 20: the stroke's box is widened by 10 pt on each side.
        assertEquals("InkAnnotation{page=0, box=RectF(90.0, 110.00006, 210.0, 90.00006)}",
            documentView.made(AnnotationTool.INK) { drag(100f to 100f, 150f to 100f, 200f to 100f) })
    }

    @Test
    fun dragsMarkUpOrRedactTextOrAnArea() {
        val documentView = showRendered().get().documentView
        // The annotation is made (and refused) as the drag first meets text, so the drag moves once.
        val overText = arrayOf(75f to 655f, 150f to 655f, 150f to 655f)
        // Markups take the whole words under the drag, redactions the parts of words.
        assertEquals("HighlightAnnotation{page=0, box=RectF(72.0, 656.936, 160.03198, 650.0)}", documentView.made(AnnotationTool.HIGHLIGHT) { drag(*overText) })
        // Instant's highlight starts a comment thread on it.
        assertEquals("HighlightAnnotation{page=0, box=RectF(72.0, 656.936, 160.03198, 650.0)}",
            documentView.made(AnnotationTool.INSTANT_HIGHLIGHT_COMMENT) { drag(*overText) })
        assertEquals("SquigglyAnnotation{page=0, box=RectF(72.0, 656.936, 160.03198, 650.0)}", documentView.made(AnnotationTool.SQUIGGLY) { drag(*overText) })
        assertEquals("RedactionAnnotation{page=0, box=RectF(75.0, 656.936, 150.0, 650.0)}", documentView.made(AnnotationTool.REDACTION) { drag(*overText) })
        // Away from text, the redaction covers the rectangle spanned by the drag, from (300, 300)
        // to (400, 250).
        assertEquals("RedactionAnnotation{page=0, box=RectF(300.0, 300.0, 400.0, 250.00006)}", documentView.made(AnnotationTool.REDACTION) { drag(300f to 300f, 400f to 250f, 400f to 250f) })
        // Magic ink draws ink first; the ink is refused, so no shape takes its place.
        assertEquals("InkAnnotation{page=0, box=RectF(247.5, 252.50006, 352.5, 147.5)}", documentView.made(AnnotationTool.MAGIC_INK) {
            // 25 points around a circle of radius 50 about (300, 200), in 15° steps, with the
            // first and last points the same; the box is the circle widened by 2.5 pt.
            drag(*(0..24).map { val a = it * Math.PI / 12; (300f + 50f * Math.cos(a).toFloat()) to (200f + 50f * Math.sin(a).toFloat()) }.toTypedArray())
        })
    }

    @Test
    fun measurementToolsDrawTheirShapesLabelledWithTheirValues() {
        // The default scale is 1 in to 1 in: 72 pt make an inch; a thin space parts value and unit.
        val documentView = showRendered().get().documentView
        // 200 pt / 72 = 2.777… in, shown as 2.78; the box is the line widened by 1.5 pt on each
        // side.
        assertEquals("LineAnnotation{page=0, box=RectF(98.5, 301.5, 301.5, 298.5), measurement=2.78\u2009in}", documentView.made(AnnotationTool.MEASUREMENT_DISTANCE) { drag(100f to 300f, 200f to 300f, 300f to 300f) })
        // 100 pt / 72 = 1.388… in, shown as 1.39.
        assertEquals("LineAnnotation{page=0, box=RectF(98.5, 301.5, 201.5, 298.5), measurement=1.39\u2009in}", documentView.made(AnnotationTool.MEASUREMENT_SCALE_CALIBRATION) { drag(100f to 300f, 150f to 300f, 200f to 300f) })
        // 100 × 100 pt = 10000 / 5184 in² = 1.929…, shown as 1.93.
        assertEquals("SquareAnnotation{page=0, box=RectF(100.0, 300.0, 200.0, 200.0), measurement=1.93\u2009in²}", documentView.made(AnnotationTool.MEASUREMENT_AREA_RECT) { drag(100f to 300f, 150f to 250f, 200f to 200f) })
        // The ellipse's area π × 50 × 50 ≈ 7853.98 pt² gives 7853.98 / 5184 ≈ 1.515 in², shown as
        // 1.52.
        assertEquals("CircleAnnotation{page=0, box=RectF(100.0, 300.0, 200.0, 200.0), measurement=1.52\u2009in²}", documentView.made(AnnotationTool.MEASUREMENT_AREA_ELLIPSE) { drag(100f to 300f, 150f to 250f, 200f to 200f) })
        // Polylines and polygons take a point per tap and end with a double tap.
        val corners: DocumentView.() -> Unit = {
            listOf(100f to 100f, 200f to 100f, 200f to 200f).forEach { tapAt(it.first, it.second) }
            val last = viewPoint(0, 200f, 200f)
            // The second touch of a double tap comes 40 to 300 ms after the first.
            touch(last, last, stepMs = 60)
            touch(last, last, stepMs = 60)
        }
        // The open polyline is 100 + 100 = 200 pt long, giving 2.78 in.
        assertEquals("PolylineAnnotation{page=0, box=RectF(98.5, 201.5, 201.5, 98.50006), measurement=2.78\u2009in}", documentView.made(AnnotationTool.MEASUREMENT_PERIMETER, corners))
        // The closed triangle's area is 100 × 100 / 2 = 5000 pt², giving 5000 / 5184 ≈ 0.96 in².
        assertEquals("PolygonAnnotation{page=0, box=RectF(98.5, 201.5, 201.5, 98.50006), measurement=0.96\u2009in²}", documentView.made(AnnotationTool.MEASUREMENT_AREA_POLYGON, corners))
    }

    @Test
    fun aMeasurementIsLabelledInTheToolsScaleAndTheDocumentsSecondaryUnit() {
        val activity = showRendered().get()
        (activity.pdfFragment.document as com.pspdfkit.internal.model.InternalPdfDocument).secondaryMeasurementUnit = SecondaryMeasurementUnit(UnitTo.M, null)
        activity.pdfFragment.addOnAnnotationCreationModeChangeListener(object : AnnotationManager.OnAnnotationCreationModeChangeListener {
            override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) {
                // The tool's scale maps 1 in on the page to 4 ft, shown to sixteenths of an inch.
                controller.measurementValueConfiguration = MeasurementValueConfiguration(null, Scale(1f, Scale.UnitFrom.IN, 4f, UnitTo.FT), SIXTEENTHS_INCH)
            }
            override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) = Unit
            override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) = Unit
        })
        // 150 pt are 2 1/12 in, at 1 in = 4 ft exactly 8'-4".
        assertEquals("LineAnnotation{page=0, box=RectF(98.5, 301.5, 251.5, 298.5), measurement=8'-4\" (2.54\u2009m)}",
            activity.documentView.made(AnnotationTool.MEASUREMENT_DISTANCE) { drag(100f to 300f, 200f to 300f, 250f to 300f) })
    }

    @Test
    fun pagesComingIntoViewTakeTheToolAndAMarkupNeedsText() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        ShadowLog.reset()
        documentView.enterAnnotationCreationMode(AnnotationTool.HIGHLIGHT)
        documentView.drag(300f to 300f, 400f to 250f, 400f to 250f)
        documentView.drawUntil { true }
        // A highlight dragged where there is no text makes nothing, so nothing is refused.
        assertNull(refusal())
        // The second argument is false, so the page changes without animation.
        activity.pdfFragment.setPageIndex(1, false)
        // Waits until page 1's page view exists and its special mode view holds a mode.
        documentView.drawUntil { documentView.getChildWithPageIndex(1)?.specialModeView?.currentMode != null }
        val specialModeView = documentView.getChildWithPageIndex(1)!!.specialModeView
        val highlighting = specialModeView.currentMode
        assertTrue(highlighting is HighlightAnnotationModeHandler)
        // The same tool again keeps the page's handler (and what it is doing); another tool replaces it.
        documentView.enterAnnotationCreationMode(AnnotationTool.HIGHLIGHT)
        assertSame(highlighting, specialModeView.currentMode)
        documentView.enterAnnotationCreationMode(AnnotationTool.SQUIGGLY)
        assertTrue(specialModeView.currentMode is SquigglyAnnotationModeHandler)
        documentView.exitCurrentlyActiveMode()
        // Leaving the mode clears the handler of page 1 as well.
        assertNull(documentView.getChildWithPageIndex(1)!!.specialModeView.currentMode)
    }
}
