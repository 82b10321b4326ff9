package com.pspdfkit.ui

import com.pspdfkit.internal.idleMainUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfFragmentTest {
    @Test
    fun showsThePdfWithItsPagesRendered() {
        val activity = showPdf().get()
        idleMainUntil { activity.pdfFragment.document != null }
        val documentView = activity.documentView
        documentView.drawUntil { documentView.childCount > 0 && documentView.getChildAt(0).pageView.hasRenderedLowRes() }
        println("size ${documentView.width}x${documentView.height} children ${documentView.childCount} visible ${documentView.visiblePages}")
        assertEquals(listOf(0), documentView.visiblePages)
        assertTrue(documentView.getChildAt(0).pageView.hasRenderedLowRes())
    }
}
