/*
 * Checks ViewUtils' dp and px conversions at hdpi, where one dp is 1.5 px, so 10 dp is 15 px and
 * 15 px is 10 dp back. It also checks how a touch rect is enlarged.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Rect
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi")
class ViewUtilsTest {
    @Test
    fun conversionsFollowTheDensityAndTouchRectsGrowByTenDp() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(15f, ViewUtils.dpToPx(context, 10f), 0f)
        assertEquals(10f, ViewUtils.pxToDp(15f, context), 0f)
        assertEquals(1, ViewUtils.dpToPx(context, 1))
        // The rect is widened to whole pixels and grown by 10 dp, 15 px, on each side. For
        // example, left 0.5 becomes 0 - 15 = -15, and right 10.2 becomes 11 + 15 = 26.
        assertEquals(Rect(-15, -15, 26, 25), ViewUtils.ensureTouchableRect(context, RectF(0.5f, 0f, 10.2f, 10f)))
    }
}
