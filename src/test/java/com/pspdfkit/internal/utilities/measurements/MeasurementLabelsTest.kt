package com.pspdfkit.internal.utilities.measurements

import android.graphics.PointF
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementMode.AREA
import com.pspdfkit.annotations.measurements.MeasurementMode.DISTANCE
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementPrecision.TWO_DP
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeasurementLabelsTest {
    /** At scale 1 in = 1 [unit], 72 PDF points are one [unit]. */
    private fun properties(
        precision: MeasurementPrecision = TWO_DP,
        mode: MeasurementMode = DISTANCE,
        unit: UnitTo = UnitTo.FT,
        secondary: SecondaryMeasurementUnit? = null,
    ) = MeasurementProperties(Scale(1f, Scale.UnitFrom.IN, 1f, unit), precision, mode, secondary)

    @Test
    fun measuresALineAPolygonAndAnEllipseInTheScaleUnit() {
        val line = listOf(PointF(0f, 0f), PointF(72f, 0f))
        // 72 points along x are 1 in on the page, which is 1 ft at this scale.
        assertEquals(MeasurementLabelValue("1\u2009ft", 1f), pdfPointsToMeasurementLabelValue(properties(), line))
        val square = listOf(PointF(0f, 0f), PointF(144f, 0f), PointF(144f, 144f), PointF(0f, 144f))
        // A 144-point square is 2 by 2 ft, so 4 ft².
        assertEquals(MeasurementLabelValue("4\u2009ft²", 4f), pdfPointsToMeasurementLabelValue(properties(mode = AREA), square))
        // An ellipse 2 ft by 1 ft (dragged backwards) covers π / 2 ft².
        assertEquals("1.57\u2009ft²", circleSizeToAreaLabelValue(properties(mode = AREA), 144f, -72f).label)
        // An empty point list gives no label.
        assertNull(pdfPointsToMeasurementLabelValue(properties(), emptyList()))
    }

    @Test
    fun imperialValuesAreSplitIntoYardsFeetAndInchFractions() {
        fun format(precision: MeasurementPrecision, unit: UnitTo, value: Float, mode: MeasurementMode = DISTANCE) =
            Formatter.format(properties(precision, mode, unit), value)
        // 5.75 ft is 5 ft and 0.75 × 12 = 9 in.
        assertEquals("5'-9\"", format(MeasurementPrecision.SIXTEENTHS_INCH, UnitTo.FT, 5.75f))
        // A whole number of feet shows no inch part.
        assertEquals("5'", format(MeasurementPrecision.WHOLE_INCH, UnitTo.FT, 5f))
        // 2.5 yd is 2 yd plus 0.5 yd, which is 1.5 ft or 1 ft 6 in; yards come first.
        assertEquals("2\u2009yd\u20091'-6\"", format(MeasurementPrecision.WHOLE_INCH, UnitTo.YD, 2.5f))
        // A half inch is written with the single fraction character.
        assertEquals("2½\"", format(MeasurementPrecision.EIGHTHS_INCH, UnitTo.IN, 2.5f))
        // 3.1875 in is 3 and 3/16 in, and the fraction is written with a slash after a thin space.
        assertEquals("3\u20093/16\"", format(MeasurementPrecision.SIXTEENTHS_INCH, UnitTo.IN, 3.1875f))
        // Fractions are truncated to the step: 0.7 in is 5.6 eighths.
        assertEquals("⅝\"", format(MeasurementPrecision.EIGHTHS_INCH, UnitTo.IN, 0.7f))
        // Areas are never split into feet and inches.
        assertEquals("12.5\u2009ft²", format(MeasurementPrecision.QUARTERS_INCH, UnitTo.FT, 12.5f, AREA))
    }

    @Test
    fun decimalsRoundHalfUpAndASecondaryUnitFollowsInParentheses() {
        // 0.125 m rounds half up to 0.13 at two decimals.
        assertEquals("0.13\u2009m", Formatter.format(properties(unit = UnitTo.M), 0.125f))
        // 3.5 ft is 1.0668 m, shown at two decimals after the primary value.
        assertEquals("3.5\u2009ft (1.07\u2009m)", Formatter.format(properties(secondary = SecondaryMeasurementUnit(UnitTo.M, null)), 3.5f))
        // The secondary imperial unit uses its own precision. 1 m is 3.2808 ft, which is 3 ft 3.37
        // in, cut to the quarter, 3¼ in.
        assertEquals("1\u2009m (3'-3¼\")",
            Formatter.format(properties(unit = UnitTo.M, secondary = SecondaryMeasurementUnit(UnitTo.FT, MeasurementPrecision.QUARTERS_INCH)), 1f))
        // Areas convert by the square of the factor, so 1 m² is 10.76 ft². The primary value uses
        // WHOLE, and the secondary uses two decimals.
        assertEquals("1\u2009m² (10.76\u2009ft²)",
            Formatter.format(properties(MeasurementPrecision.WHOLE, AREA, UnitTo.M, SecondaryMeasurementUnit(UnitTo.FT, TWO_DP)), 1f))
    }

    @Test
    fun unitsConvertThroughMetresAndScaleInputShowsAtMostFiveDecimals() {
        // 1 mi is 1609.344 m, and dividing by 1000 m per km gives 1.609344.
        assertEquals(1.609344f, Converters.convertUnit(UnitTo.MI, UnitTo.KM, 1f, false), 1e-5f)
        assertEquals(12f, Converters.convertUnit(UnitTo.FT, UnitTo.IN, 1f, false), 1e-3f)
        // The last argument squares the factor, as for areas: 1 ft² is 12 × 12 = 144 in².
        assertEquals(144f, Converters.convertUnit(UnitTo.FT, UnitTo.IN, 1f, true), 1e-2f)
        assertEquals(0.1f, Converters.convertUnit(UnitTo.MM, UnitTo.CM, 1f, false), 1e-6f)
        // Converting a unit to itself leaves the value unchanged, even when squared.
        assertEquals(7.3f, Converters.convertUnit(UnitTo.YD, UnitTo.YD, 7.3f, true), 0f)

        assertEquals("2.5", MeasurementToolsConstants.formatScaleUiTextField(2.5f))
        // One third is shown with five decimals.
        assertEquals("0.33333", MeasurementToolsConstants.formatScaleUiTextField(1f / 3))
        // The minimum scale value is printed in full at five decimals.
        assertEquals("0.00001", MeasurementToolsConstants.formatScaleUiTextField(MeasurementToolsConstants.minimumScaleValue))
    }
}
