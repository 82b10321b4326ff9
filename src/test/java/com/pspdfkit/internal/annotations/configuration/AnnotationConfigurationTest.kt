/*
 * Checks the default annotation configurations held by AnnotationConfigurationRegistryImpl and the
 * results of the individual configuration builders. Expected colours are read from the same
 * application resources the code uses. The registry is looked up either by tool and variant or by
 * annotation type. It returns null when the stored configuration is not an instance of the
 * requested class.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnnotationConfigurationTest {
    /**
     * The application context serves both the registry and the expected colour lookups, so both
     * read the same resources.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every registry lookup by tool uses this default variant.
     */
    private val variant = AnnotationToolVariant.defaultVariant()
    private fun color(res: Int) = ContextCompat.getColor(context, res)

    /**
     * Highlight supports alpha but not thickness, with an alpha range of 0..1 and a default of 1.
     * Square allows thickness 1..40 with a default of 5, and it has preview enabled. Redaction
     * supports an outline colour.
     */
    @Test
    fun registryHoldsEachToolsDefaultConfiguration() {
        val registry = AnnotationConfigurationRegistryImpl(context)
        assertTrue(registry.isAnnotationPropertySupported(AnnotationTool.HIGHLIGHT, variant, AnnotationProperty.ANNOTATION_ALPHA))
        assertFalse(registry.isAnnotationPropertySupported(AnnotationTool.HIGHLIGHT, variant, AnnotationProperty.THICKNESS))
        val highlight = registry.get(AnnotationTool.HIGHLIGHT, variant, MarkupAnnotationConfiguration::class.java)!!
        assertEquals(color(R.color.pspdf__color_default_highlight), highlight.defaultColor)
        assertEquals(listOf(0f, 1f, 1f), listOf(highlight.minAlpha, highlight.maxAlpha, highlight.defaultAlpha))

        val square = registry.get(AnnotationTool.SQUARE, variant, ShapeAnnotationConfiguration::class.java)!!
        assertEquals(color(R.color.pspdf__color_default_ink), square.defaultColor)
        assertEquals(listOf(1f, 40f, 5f), listOf(square.minThickness, square.maxThickness, square.defaultThickness))
        assertTrue(square.isPreviewEnabled)

        val redaction = registry.get(AnnotationTool.REDACTION, variant, RedactionAnnotationConfiguration::class.java)!!
        assertEquals(color(R.color.pspdf__color_default_redaction), redaction.defaultColor)
        assertTrue(AnnotationProperty.OUTLINE_COLOR in redaction.supportedProperties)

        assertNotNull(registry.get(AnnotationTool.MEASUREMENT_AREA_RECT, variant, MeasurementAreaAnnotationConfiguration::class.java))
        assertTrue(registry.isAnnotationPropertySupported(AnnotationTool.MEASUREMENT_AREA_RECT, variant, AnnotationProperty.SCALE))
        // One fewer than the predefined stamp types, because CUSTOM is left out, as the stamp test
        // below shows.
        assertEquals(PredefinedStampType.values().size - 1,
            registry.get(AnnotationTool.STAMP, variant, StampAnnotationConfiguration::class.java)!!.availableStampPickerItems.size)
    }

    /**
     * A class mismatch yields null rather than an exception. Redaction's configuration also serves
     * as an AnnotationOverlayTextConfiguration, the line tool's does not, and signature does not
     * support colour.
     */
    @Test
    fun registryLooksUpByToolAndTypeAndChecksTheConfigurationKind() {
        val registry = AnnotationConfigurationRegistryImpl(context)
        // The LINE type is served by the plain line tool, not by the distance measurement tool.
        val line = registry.get(AnnotationType.LINE, LineAnnotationConfiguration::class.java)!!
        // The line configuration offers every line end type, in enum order.
        assertEquals(LineEndType.values().toList(), line.availableLineEnds)
        assertNull(registry.get(AnnotationType.FREETEXT, LineAnnotationConfiguration::class.java))
        assertNull(registry.get(AnnotationTool.HIGHLIGHT, variant, ShapeAnnotationConfiguration::class.java))
        assertNotNull(registry.get(AnnotationTool.REDACTION, variant, AnnotationOverlayTextConfiguration::class.java))
        assertNull(registry.get(AnnotationTool.LINE, variant, AnnotationOverlayTextConfiguration::class.java))
        assertFalse(registry.isAnnotationPropertySupported(AnnotationTool.SIGNATURE, variant, AnnotationProperty.COLOR))
    }

    /**
     * Strikeout has its own default colour, while note borrows the highlight colour. Polyline uses
     * the ink colour and lists SOLID first.
     */
    @Test
    fun defaultColorAndBorderStylesFollowTheTool() {
        val strikeout = MarkupAnnotationConfigurationBuilder(context, AnnotationTool.STRIKEOUT).build()
        assertEquals(color(R.color.pspdf__color_default_strikeout), strikeout.defaultColor)
        val note = NoteAnnotationConfigurationBuilder(context).build()
        assertEquals(color(R.color.pspdf__color_default_highlight), note.defaultColor)
        // Cloudy borders only for closed shapes; lines and measurements get solid and dashed ones.
        assertTrue(BorderStylePreset.CLOUDY in ShapeAnnotationConfigurationBuilder(context, AnnotationTool.POLYGON).build().borderStylePresets)
        val polyline = LineAnnotationConfigurationBuilder(context, AnnotationTool.POLYLINE).build()
        assertEquals(color(R.color.pspdf__color_default_ink), polyline.defaultColor)
        assertEquals(BorderStylePreset.SOLID, polyline.borderStylePresets.first())
        assertFalse(BorderStylePreset.CLOUDY in polyline.borderStylePresets)
        assertFalse(BorderStylePreset.CLOUDY in MeasurementAreaAnnotationConfigurationBuilder(context).build().borderStylePresets)
    }

    /**
     * The measurement builders default to a maximum thickness of 20, against 40 for a plain
     * square. A value that was set is kept whether it is below the default (5) or above it (60).
     */
    @Test
    fun measurementBuildersDefaultMaxThicknessTo20AndKeepOneThatWasSet() {
        assertEquals(20f, MeasurementDistanceAnnotationConfigurationBuilder(context).build().maxThickness)
        assertEquals(20f, MeasurementPerimeterAnnotationConfigurationBuilder(context).build().maxThickness)
        assertEquals(20f, MeasurementAreaAnnotationConfigurationBuilder(context).build().maxThickness)
        assertEquals(30f, MeasurementDistanceAnnotationConfigurationBuilder(context).setMaxThickness(30f).build().maxThickness)
        assertEquals(60f, MeasurementPerimeterAnnotationConfigurationBuilder(context).setMaxThickness(60f).build().maxThickness)
        assertEquals(5f, MeasurementAreaAnnotationConfigurationBuilder(context).setMaxThickness(5f).build().maxThickness)
        // The plain line builder also keeps a set maximum, here 12.
        assertEquals(12f, LineAnnotationConfigurationBuilder(context, AnnotationTool.LINE).setMaxThickness(12f).build().maxThickness)
    }

    /**
     * By default the items are the predefined stamps except CUSTOM, with titles in enum order. An
     * explicitly set empty list stays empty and is not refilled with the standard stamps.
     */
    @Test
    fun stampBuilderFillsTheStandardStampsOnlyWhenNoItemsWereSet() {
        val defaults = StampAnnotationConfigurationBuilder(context).build().availableStampPickerItems
        assertEquals(PredefinedStampType.values().filter { it != PredefinedStampType.CUSTOM }.map { it.title }, defaults.map { it.title })
        assertTrue(StampAnnotationConfigurationBuilder(context).setAvailableStampPickerItems(emptyList()).build().availableStampPickerItems.isEmpty())
        // The builder copies the list it is given.
        val own = mutableListOf(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).withTitle("Paid").build())
        val configuration = StampAnnotationConfigurationBuilder(context).setAvailableStampPickerItems(own).build()
        // Clearing the caller's list after build leaves the configuration's single "Paid" item in
        // place.
        own.clear()
        assertEquals(listOf("Paid"), configuration.availableStampPickerItems.map { it.title })
    }

    /**
     * The defaults are a sample rate of 22050 and a time limit of 300_000, and the annotation note
     * is the only supported property. Values that were set replace both.
     */
    @Test
    fun soundBuilderKeepsSampleRateAndTimeLimitOrUsesTheDefaults() {
        val defaults = SoundAnnotationConfigurationBuilder().build()
        assertEquals(listOf(22050, 300_000), listOf(defaults.audioRecordingSampleRate, defaults.audioRecordingTimeLimit))
        assertEquals(setOf(AnnotationProperty.ANNOTATION_NOTE), defaults.supportedProperties)
        val set = SoundAnnotationConfigurationBuilder().setAudioRecordingSampleRate(44100).setAudioRecordingTimeLimit(60_000).build()
        assertEquals(listOf(44100, 60_000), listOf(set.audioRecordingSampleRate, set.audioRecordingTimeLimit))
    }
}
