/*
 * Shows rendered documents in an activity with real graphics and inspects the page views. One test
 * samples a pixel to see that a stamp without an appearance stream is drawn from its name and
 * colour. The other switches which annotation types the page's rendering coordinator overlays,
 * then draws until the expected view appears or disappears.
 */
package com.pspdfkit.internal.views.page

import android.graphics.Color
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.views.annotations.IconAnnotationView
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.snapshot
import com.pspdfkit.ui.viewPoint
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.EnumSet

/** The views that show annotations over a page, as the fragment's pages make and reuse them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationOverlayTest {

    @Test
    fun aStampOfThePdfWithoutAnAppearanceIsDrawnOnThePage() {
        val uri = annotatedPdf {
            // A red stamp: C holds the RGB colour 1, 0, 0 and the name entry holds the stamp's
            // kind.
            listOf(annotation("Stamp", 100f, 600f, 300f, 700f).apply { setName(COSName.NAME, "Approved"); setItem(COSName.C, COSArray().apply { setFloatArray(floatArrayOf(1f, 0f, 0f)) }) })
        }
        val documentView = showRendered(uri = uri).get().documentView
        // The frame, 5 pt wide, in the stamp's colour.
        val frame = documentView.viewPoint(0, 102.5f, 650f)
        assertEquals(Color.RED, documentView.snapshot().getPixel(frame.x.toInt(), frame.y.toInt()))
    }

    @Test
    fun overlayViewsAreMadePerTypeLeftOutOfThePageImageAndRecycled() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val pageLayout = documentView.getChildWithPageIndex(0)!!
        val coordinator = pageLayout.annotationRenderingCoordinator
        val annotations = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0)
        fun of(type: AnnotationType) = annotations.first { it.type == type }
        // Notes are overlaid by default: an icon view shows the note, the page image leaves it out.
        documentView.drawUntil { coordinator.findAnnotationView(of(AnnotationType.NOTE)) != null }
        assertTrue(coordinator.findAnnotationView(of(AnnotationType.NOTE)) is IconAnnotationView)
        assertTrue(AnnotationType.NOTE in pageLayout.state.rendererExcludedAnnotationTypes)

        // LINK is asked for as well, but the coordinator will not overlay it.
        coordinator.setOverlaidAnnotationTypes(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT, AnnotationType.SQUARE, AnnotationType.LINK))
        documentView.drawUntil { coordinator.findAnnotationView(of(AnnotationType.SQUARE)) != null }
        val highlightView = coordinator.findAnnotationView(of(AnnotationType.HIGHLIGHT))
        assertTrue(highlightView is RenderedMarkupAnnotationView)
        assertTrue(coordinator.findAnnotationView(of(AnnotationType.SQUARE)) is ShapeAnnotationView)
        // Links can't be overlaid.
        assertFalse(coordinator.isAnnotationOverlayEnabled(AnnotationType.LINK))
        // Waiting until the highlight view holds rendered memory ensures its content was drawn
        // before the page's excluded types are checked.
        documentView.drawUntil { highlightView!!.approximateMemoryUsage > 0 }
        assertTrue(AnnotationType.HIGHLIGHT in pageLayout.state.rendererExcludedAnnotationTypes)

        // Taken off the overlay, the highlight is drawn by the page again and its view is reused for the next one.
        coordinator.setOverlaidAnnotationTypes(EnumSet.of(AnnotationType.NOTE))
        documentView.drawUntil { coordinator.findAnnotationView(of(AnnotationType.HIGHLIGHT)) == null }
        assertFalse(AnnotationType.HIGHLIGHT in pageLayout.state.rendererExcludedAnnotationTypes)
        coordinator.setOverlaidAnnotationTypes(EnumSet.of(AnnotationType.HIGHLIGHT))
        documentView.drawUntil { coordinator.findAnnotationView(of(AnnotationType.HIGHLIGHT)) != null }
        // assertSame proves the earlier instance is handed out again rather than a new view.
        assertSame(highlightView, coordinator.findAnnotationView(of(AnnotationType.HIGHLIGHT)))
    }
}
