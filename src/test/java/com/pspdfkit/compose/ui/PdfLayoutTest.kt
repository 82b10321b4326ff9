package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.internal.ui.compose
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.ui.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfLayoutTest {
    /** Lays out page images with their labels in the direction; the third page has no image yet. */
    private fun layOut(direction: PageScrollDirection) = startActivity().compose {
        PdfLayout(PdfConfiguration.Builder().scrollDirection(direction).build(), Modifier.fillMaxSize(), 8.dp, rememberLazyListState()) {
            items(3) { index ->
                Column {
                    PdfPage(if (index < 2) Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888) else null, Modifier.size(100.dp, 50.dp), "page $index")
                    IndexView("${index + 1}", PaddingValues(4.dp))
                }
            }
        }
    }

    @Test
    fun pagesFollowOneAnotherInTheScrollDirectionWithTheirLabels() {
        for (direction in PageScrollDirection.entries) {
            val view = layOut(direction)
            val pages = view.nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription) != null }
            // A page without its image takes no place; its label is still shown.
            assertEquals(2, pages.size)
            assertEquals(listOf("1", "2", "3"), view.texts())
            val (first, second) = pages.map { it.boundsInRoot }
            if (direction == PageScrollDirection.VERTICAL) {
                assertTrue(second.top > first.bottom && second.left == first.left)
            } else {
                assertTrue(second.left > first.right && second.top == first.top)
            }
        }
    }
}
