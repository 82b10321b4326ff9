/*
 * Checks calculateFittedTextSize, which picks a text size for a paint so that the text fits a
 * given width and height. With the metrics described below, a call fits at every size or at none.
 * The results therefore show the search's bounds and how the flags change where it looks or what
 * it returns.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Paint
import com.pspdfkit.internal.utilities.TextDrawingUtils.calculateFittedTextSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric's legacy text metrics (no native graphics on every CPU) do not grow with the text
 * size: text either fits at every step or at none, which is enough for the search's rules.
 */
@RunWith(RobolectricTestRunner::class)
class TextDrawingUtilsTest {
    private val paint = Paint()

    @Test
    fun aRectTheTextFitsGetsTheLargestStepAndATooSmallOneTheMinimumStep() {
        // A 600 by 200 rect fits, so the largest size, 144, is chosen.
        assertEquals(144f, calculateFittedTextSize("Fit me", paint, 600f, 200f))
        // A 5-wide rect fits nothing, which gives the smallest step, 4.
        assertEquals(4f, calculateFittedTextSize("Fit me", paint, 5f, 200f))
        // A second line needs the height of two.
        assertEquals(144f, calculateFittedTextSize("Fit me", paint, 600f, 50f))
        assertEquals(4f, calculateFittedTextSize("Fit\nme", paint, 600f, 50f))
    }

    @Test
    fun searchLimitsAndTheFirstMatchingSize() {
        // With returnFirstMatchingSize, the same too-narrow rect gives 1 instead of 4.
        assertEquals(1f, calculateFittedTextSize("Fit me", paint, 5f, 200f, returnFirstMatchingSize = true))
        // A zero width gives 0, not the minimum step.
        assertEquals(0f, calculateFittedTextSize("Fit me", paint, 0f, 200f))
        // Precomputed width that must not exceed the desired one searches only the smallest quarter.
        assertEquals(9f, calculateFittedTextSize("Fit me", paint, 600f, 200f, shouldPrecomputeWidth = true))
        // Lifting the width limit restores the full search, and 144 again.
        assertEquals(144f, calculateFittedTextSize("Fit me", paint, 600f, 200f, shouldPrecomputeWidth = true, shouldNeverExceedDesiredWidth = false))
    }
}
