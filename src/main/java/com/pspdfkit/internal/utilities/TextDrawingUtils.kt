package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max

internal object TextDrawingUtils {
    private const val MINIMUM_SIZE_INDEX = 3

    /**
     * Sizes must stay in ascending order, because the binary search assumes a larger index never
     * gives a smaller size.
     */
    @JvmField
    val FONT_SIZE_STEPS = floatArrayOf(
        1f, 2f, 3f,
        4f, 6f, 8f, 9f,
        10f, 12f, 14f,
        16f, 18f, 20f, 25f,
        30f, 35f, 40f, 45f,
        50f, 55f, 60f, 70f,
        80f, 90f, 100f, 110f,
        120f, 130f, 144f
    )

    /**
     * Calculates the largest text size from `fontSizeSteps` so that the `text` fits into the size of the destination rect.
     * If the provided text doesn't fit into the raw size at the minimum text size size, it will still be returned regardless.
     *
     * @param text The text we need to calculate height of.
     * @param paint The TextPaint object that contains all the attributes to draw text with.
     * @param destinationRectWidth The width of the destination rect to fit text into.
     * @param destinationRectHeight The height of the destination rect to fit text into.
     * @param shouldPrecomputeWidth Uses the widest laid out line as width instead of the desired text width.
     * @param returnFirstMatchingSize Returns the first matching size, as oppose to a size that is at least the one at `MINIMUM_SIZE_INDEX`.
     * @param shouldNeverExceedDesiredWidth Together with `shouldPrecomputeWidth`, limits the search to the smallest quarter of the font sizes.
     * @param fontSizeSteps The list of absolute values of possible font sizes to try.
     * @return The appropriate text size where the text will fit into the destination rect.
     */
    @JvmStatic
    @JvmOverloads
    fun calculateFittedTextSize(
        text: String,
        paint: Paint,
        destinationRectWidth: Float,
        destinationRectHeight: Float,
        shouldPrecomputeWidth: Boolean = false,
        returnFirstMatchingSize: Boolean = false,
        shouldNeverExceedDesiredWidth: Boolean = true,
        fontSizeSteps: FloatArray = FONT_SIZE_STEPS
    ): Float {
        // A zero or negative rect returns 0f without any layout work.
        return if (destinationRectWidth <= 0 || destinationRectHeight <= 0) {
            0f
        } else {
            // To avoid rerunning the layout calculations for every font size,
            // we use a simple binary search algorithm which is logarithmic and not linear.
            // Number rounding etc. might cause result differences, but we're fine with that.

            val bestSizeIndex = run {
                var rangeStart = 0
                // Stays 0 when no size fits, so the smallest step is the fallback.
                var lastFittingIndex = 0

                val maxSize = if (shouldPrecomputeWidth && shouldNeverExceedDesiredWidth) {
                    // With both flags set, only the first quarter is searched: 29 / 4 = 7 entries,
                    // indexes 0 to 6, sizes 1f to 9f.
                    fontSizeSteps.size / 4
                } else {
                    fontSizeSteps.size
                }

                val numberOfPreconfigurableSizes = maxSize - 1
                var rangeEnd = numberOfPreconfigurableSizes
                // With the 29 default steps, the first probe is index 14 (30f). If that fits, the
                // next probe is (15 + 28) / 2 = 21 (70f).
                var pivot = maxSize / 2

                val textPaint = TextPaint(paint)

                while (rangeStart <= rangeEnd) {
                    // Measure the text with the current size.
                    textPaint.textSize = fontSizeSteps[pivot]

                    // Create the layout to determine various measurements.
                    val staticLayout = createStaticLayout(
                        text,
                        textPaint,
                        destinationRectWidth
                    )

                    // The width is capped at destinationRectWidth, so in this mode only the height
                    // can rule a size out.
                    val widthToCheck = if (shouldPrecomputeWidth) {
                        (0 until staticLayout.lineCount)
                            .map { staticLayout.getLineWidth(it) }.maxOrNull()!!
                            .coerceAtMost(destinationRectWidth) // Ensure that the width doesn't exceed the provided width.
                    } else {
                        // This is the width of the text laid out without wrapping, so text wider
                        // than the rect fails even if it could wrap onto more lines.
                        Layout.getDesiredWidth(text, textPaint)
                    }

                    val boringMetrics = BoringLayout.isBoring(text, textPaint)
                    // isBoring returns null for text that a single-line BoringLayout cannot show,
                    // such as multi-line text. In that case the static layout height is used.
                    val heightToCheck = if (shouldPrecomputeWidth || boringMetrics == null) {
                        staticLayout.height
                    } else {
                        BoringLayout(
                            /* source = */ text,
                            /* paint = */ textPaint,
                            /* outerWidth = */ destinationRectWidth.toInt(),
                            /* align = */ Layout.Alignment.ALIGN_NORMAL,
                            /* spacingMult = */ 1f,
                            /* spacingAdd = */ 1f,
                            /* metrics = */ boringMetrics,
                            /* includePadding = */ false
                        ).height
                    }

                    when {
                        // The text is bigger than the supplied boundaries, check the smaller text size.
                        widthToCheck > destinationRectWidth || heightToCheck > destinationRectHeight -> {
                            rangeEnd = pivot - 1
                            pivot = (rangeStart + rangeEnd) / 2
                        }
                        // The text fits the supplied boundaries, but a bigger size could fit too.
                        else -> {
                            rangeStart = pivot + 1
                            lastFittingIndex = pivot
                            pivot = (rangeStart + rangeEnd) / 2
                        }
                    }
                }
                // Even if the layout can't fit, we return at least the size at MINIMUM_SIZE_INDEX for rendering purposes.
                if (returnFirstMatchingSize) lastFittingIndex else max(lastFittingIndex, MINIMUM_SIZE_INDEX)
            }
            // Unless returnFirstMatchingSize is set, the result is at least fontSizeSteps[3] (4f
            // by default) even when it does not fit, so fontSizeSteps then needs more than four
            // entries.
            fontSizeSteps[bestSizeIndex]
        }
    }

    private fun createStaticLayout(text: String, paint: Paint, width: Float): StaticLayout {
        val textPaint = TextPaint(paint)
        // width.toInt() truncates, so a width of 99.9 lays out at 99.
        val staticLayoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width.toInt())
        return staticLayoutBuilder.build()
    }
}
