/*
 * Tests the editing inspector's appliers. Each is a function that takes an annotation and returns
 * whether it applied its property, and each is tried on annotations created on page 0 of a test
 * document. onPage creates an annotation through the native annotation manager and takes the
 * page's last annotation as the new one. The line-end setters share a Ref through which they hand
 * back the end they did not change, so the inspector can show both ends.
 */
package com.pspdfkit.internal.views.inspector

import android.graphics.Color
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.testDocument
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

/** The editing inspector's appliers on annotations of a page (made by the engine: adding them through the SDK needs the licence). */
@RunWith(RobolectricTestRunner::class)
class InspectorAppliersTest {
    private val provider = testDocument().annotationProvider

    private fun onPage(type: AnnotationType): Annotation {
        // Passes the type's ordinal as the native type code, which relies on the enum order
        // matching the engine's.
        provider.nativeAnnotationManager.createAnnotation(0, type.ordinal)
        // Relies on the newly created annotation being listed last on the page.
        return provider.getAnnotations(0).last()
    }

    @Test
    fun lineEndSettersChangeOneEndAndHandBackTheOther() {
        val line = onPage(AnnotationType.LINE) as LineAnnotation
        val other = Ref.ObjectRef<LineEndType>()
        // Setting the start hands back the current end, which is NONE on a new line.
        assertTrue(StartLineEndSetter(LineEndType.OPEN_ARROW, other)(line))
        assertEquals(LineEndType.NONE, other.element)
        // Setting the end now hands back the start set just before, OPEN_ARROW.
        assertTrue(EndLineEndSetter(LineEndType.CIRCLE, other)(line))
        assertEquals(LineEndType.OPEN_ARROW, other.element)
        assertEquals(listOf(LineEndType.OPEN_ARROW, LineEndType.CIRCLE), line.lineEnds.let { listOf(it.first, it.second) })
        // A square has no line ends: nothing changes and nothing is handed back.
        val untouched = Ref.ObjectRef<LineEndType>()
        assertFalse(StartLineEndSetter(LineEndType.OPEN_ARROW, untouched)(onPage(AnnotationType.SQUARE)))
        assertNull(untouched.element)
    }

    @Test
    fun aCalloutTakesTheLineEndPickedForItsStart() {
        val callout = (onPage(AnnotationType.FREETEXT) as FreeTextAnnotation).apply { intent = FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT }
        // A callout's one line end is shown as its start, with NONE for the end it lacks.
        assertTrue(StartLineEndSetter(LineEndType.OPEN_ARROW, Ref.ObjectRef())(callout))
        assertEquals(LineEndType.OPEN_ARROW, callout.lineEnd)
    }

    @Test
    fun overlayTextAndOutlineGoToRedactionsOnly() {
        val redaction = onPage(AnnotationType.REDACT) as RedactionAnnotation
        // Each redaction property applies, so each call returns true.
        assertTrue(OverlayTextSetter("Secret")(redaction))
        assertTrue(RepeatOverlayTextSetter(true)(redaction))
        assertTrue(OutlineColorSetter(Color.RED)(redaction))
        assertEquals("Secret", redaction.overlayText)
        assertTrue(redaction.shouldRepeatOverlayText())
        assertEquals(Color.RED, redaction.outlineColor)
        val square = onPage(AnnotationType.SQUARE)
        // The same setters return false on a non-redaction and leave it unchanged.
        assertFalse(OverlayTextSetter("Secret")(square))
        assertFalse(RepeatOverlayTextSetter(true)(square))
    }

    @Test
    fun styleAppliersSetTheirPropertiesAndAlphaReportsOnlyAChange() {
        val square = onPage(AnnotationType.SQUARE)
        assertTrue(ForegroundColorSetter(Color.RED)(square))
        assertTrue(FillColorSetter(Color.BLUE)(square))
        // The line ends' fill is the annotation's fill.
        assertTrue(LineEndsFillColorSetter(Color.GREEN)(square))
        listOf(BorderStyleApplier(BorderStylePreset.CLOUDY), BorderEffectApplier(BorderStylePreset.CLOUDY), BorderDashApplier(BorderStylePreset.DASHED_3_3))
            .forEach { assertTrue(it(square)) }
        // The fill is GREEN rather than BLUE because the line-ends setter ran after the fill
        // setter and wrote the same property.
        assertEquals(listOf(Color.RED, Color.GREEN), listOf(square.color, square.fillColor))
        // The cloudy preset draws as a solid border with a cloudy effect of intensity 2, and the
        // dashed preset sets a 3-3 dash array.
        assertEquals(BorderStyle.SOLID, square.borderStyle)
        assertEquals(BorderEffect.CLOUDY, square.borderEffect)
        assertEquals(2f, square.borderEffectIntensity)
        assertEquals(listOf(3, 3), square.borderDashArray)
        // The first call changes alpha to 0.5 and returns true; the second finds it already 0.5
        // and returns false.
        assertTrue(AlphaPickerFunction(0.5f)(square))
        assertFalse(AlphaPickerFunction(0.5f)(square))
        assertEquals(0.5f, square.alpha)
        // A picker the tool doesn't have adds nothing to the inspector's list.
        val pickers = mutableListOf<PropertyInspectorView>()
        // A null picker returns false and leaves the list untouched.
        assertFalse(AddPickerFunction(pickers)(null))
        assertTrue(pickers.isEmpty())
    }
}
