/*
 * Exercises PdfFragment inside a test host activity under Robolectric with native graphics. It
 * covers rendering and zoom detail, taps on pages and links, drawable providers, accessibility
 * scrolling, the loading, error and password views, recreation, and the licence checks on editing.
 * Most tests start from showRendered, which yields an activity controller, then draw until the
 * document view reaches the state being checked. Positions are given in PDF points and turned into
 * view coordinates through viewPoint, so the assertions do not depend on screen size.
 */
package com.pspdfkit.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The fragment as an app uses it: showing, tapping, drawing over pages, overlays and recreation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfFragmentTest {

    @Test
    fun showsThePdfRenderedLowResThenInTilesWhenZoomed() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        // Only the first page is on screen after opening.
        assertEquals(listOf(0), documentView.visiblePages)
        // The page image comes from the engine: the highlight's colour shows where the sample has it.
        val highlight = documentView.viewPoint(0, 200f, 655f)
        val pixel = documentView.snapshot().getPixel(highlight.x.toInt(), highlight.y.toInt())
        // A non-white pixel where the highlight sits shows the engine's page image has been drawn,
        // not a blank page.
        assertNotEquals(Color.WHITE, pixel)
        val pageView = documentView.getChildAt(0).pageView
        val renders = mutableListOf<PageView.RenderType>()
        // Records every render the page view reports from here on.
        pageView.addRenderListener { _, type -> renders += type }
        // Zooms page 0 to scale 3, which is awaited below through getZoomScale(0).
        activity.pdfFragment.zoomTo(300, 400, 0, 3f, 0)
        documentView.drawUntil { activity.pdfFragment.getZoomScale(0) == 3f && documentView.isIdle }
        // Renders made during the zoom are dropped, so only those after it settles count.
        renders.clear()
        // A Detail render after the zoom is the high-resolution pass, and hasRenderedHighRes
        // confirms it.
        documentView.drawUntil { PageView.RenderType.Detail in renders }
        assertTrue(pageView.hasRenderedHighRes())
    }

    @Test
    fun pageTapsAndLinkTapsReachTheListenerAndLinksRunTheirActions() {
        val activity = showRendered(PdfConfiguration.Builder().scrollMode(PageScrollMode.CONTINUOUS).build()).get()
        val documentView = activity.documentView
        val clicks = mutableListOf<Pair<PointF?, Annotation?>>()
        activity.pdfFragment.addDocumentListener(object : DocumentListener {
            override fun onPageClick(document: PdfDocument, pageIndex: Int, event: MotionEvent?, pagePosition: PointF?, clickedAnnotation: Annotation?): Boolean {
                // Records the page position and the annotation of every tap.
                clicks += pagePosition to clickedAnnotation
                // The tap is not consumed, so the link's own action still runs; the page change at
                // the end relies on this.
                return false
            }
        })
        val blank = documentView.viewPoint(0, 300f, 200f)
        documentView.tap(blank.x, blank.y)
        assertEquals(1, clicks.size)
        // The blank tap is reported at x 300 in PDF points, within 2.
        assertEquals(300f, clicks[0].first!!.x, 2f)
        // No annotation lies under the blank spot.
        assertNull(clicks[0].second)
        // The link to the second page: the listener hears of it, then the link goes to the page.
        val link = documentView.viewPoint(0, 130f, 610f)
        documentView.tap(link.x, link.y)
        // The second reported tap is on the link annotation.
        assertEquals(AnnotationType.LINK, clicks[1].second!!.type)
        documentView.drawUntil { documentView.isIdle }
        // Once scrolling has stopped, the link has moved the viewer to page index 1.
        assertEquals(1, activity.pdfFragment.pageIndex)
    }

    @Test
    fun aUriLinkOpensItsTargetAndAChangedAnnotationRedrawsItsPage() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val link = documentView.viewPoint(0, 130f, 570f)
        documentView.tap(link.x, link.y)
        // No wait is needed: the view intent has already been started when the tap returns.
        val intent = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        // Only the scheme of the target is checked.
        assertTrue(intent.data.toString().startsWith("http"))

        val fragment = activity.pdfFragment
        val updated = mutableListOf<String>()
        fragment.addDocumentListener(object : DocumentListener {
            override fun onPageUpdated(document: PdfDocument, pageIndex: Int) { updated += "page $pageIndex" }
        })
        fragment.addOnAnnotationUpdatedListener(object : com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener {
            override fun onAnnotationCreated(annotation: Annotation) {}
            override fun onAnnotationUpdated(annotation: Annotation) { updated += "${annotation.type}" }
            override fun onAnnotationRemoved(annotation: Annotation) {}
            override fun onAnnotationZOrderChanged(pageIndex: Int, oldOrder: List<Annotation>, newOrder: List<Annotation>) {}
        })
        // Marks the first square annotation on page 0 as changed. Both listeners then report it.
        fragment.notifyAnnotationHasChanged(fragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.SQUARE })
        documentView.drawUntil { "page 0" in updated }
        // The annotation listener is told before the page update arrives, giving SQUARE first and
        // then "page 0".
        assertEquals(listOf("SQUARE", "page 0"), updated)
    }

    @Test
    fun drawsTheDrawablesOfProviders() {
        val activity = showRendered().get()
        val provider = object : PdfDrawableProvider() {
            // Only page 0 gets a drawable; every other page gets an empty list.
            override fun getDrawablesForPage(context: android.content.Context, document: PdfDocument, pageIndex: Int) =
                if (pageIndex == 0) listOf(RedSquare()) else emptyList()
        }
        activity.pdfFragment.addDrawableProvider(provider)
        val documentView = activity.documentView
        // (520, 100) is the centre of RedSquare in PDF points.
        val inSquare = documentView.viewPoint(0, 520f, 100f)
        // Draws until the provider's square shows in a snapshot.
        documentView.drawUntil { documentView.snapshot().getPixel(inSquare.x.toInt(), inSquare.y.toInt()) == Color.RED }
        activity.pdfFragment.removeDrawableProvider(provider)
        // After the provider is removed, the page is drawn again without the square.
        documentView.drawUntil { documentView.snapshot().getPixel(inSquare.x.toInt(), inSquare.y.toInt()) != Color.RED }
    }

    /** A red square from (500, 120) to (540, 80) in PDF points. */
    private class RedSquare : PdfDrawable() {
        /**
         * One paint reused by every draw call.
         */
        private val paint = Paint().apply { color = Color.RED }
        override fun draw(canvas: Canvas) {
            // Top 120 and bottom 80 follow PDF's upward y axis. mapRect applies
            // pdfToPageTransformation to the rect in place before drawing, so the point (520, 100)
            // ends up inside the drawn square.
            canvas.drawRect(RectF(500f, 120f, 540f, 80f).also { pdfToPageTransformation.mapRect(it) }, paint)
        }
        /**
         * Alpha and colour filters are ignored, so the square is always drawn opaque red.
         */
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        /**
         * Reports OPAQUE, matching the fixed paint.
         */
        @Deprecated("Deprecated in Java") override fun getOpacity() = PixelFormat.OPAQUE
    }

    @Test
    fun accessibilityScrollActionsTurnThePages() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val pageView = documentView.getChildAt(0).pageView
        val info = android.view.accessibility.AccessibilityNodeInfo.obtain()
        // Fills the node the way an accessibility service would query it.
        pageView.onInitializeAccessibilityNodeInfo(info)
        // The first page offers a scroll-forward action.
        assertTrue(info.actionList.any { it.id == android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD })
        val event = android.view.accessibility.AccessibilityEvent.obtain()
        pageView.onPopulateAccessibilityEvent(event)
        // The page populates the event with some text for accessibility.
        assertTrue(event.text.joinToString().isNotBlank())
        // Scrolling forward moves to page index 1.
        assertTrue(pageView.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null))
        documentView.drawUntil { documentView.isIdle && activity.pdfFragment.pageIndex == 1 }
        val lastPage = documentView.getChildWithPageIndex(1)!!.pageView
        // On page index 1, scrolling forward is refused, while scrolling backward is accepted and
        // returns to page 0.
        assertFalse(lastPage.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null))
        assertTrue(lastPage.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null))
        documentView.drawUntil { documentView.isIdle && activity.pdfFragment.pageIndex == 0 }
    }

    @Test
    fun loadingViewShowsUntilThePagesAreRendered() {
        // showPdf returns before rendering, so the loading view is still seen as visible.
        val controller = showPdf()
        val activity = controller.get()
        val loadingView = activity.findViewById<View>(com.pspdfkit.R.id.pspdf__fragment_loading_view)!!
        assertEquals(View.VISIBLE, loadingView.visibility)
        idleMainUntil { activity.pdfFragment.document != null }
        // The loading view goes away only once the pages are rendered.
        activity.documentView.drawUntil { activity.documentView.isRendered() && loadingView.visibility == View.GONE }
    }

    @Test
    fun aFileThatIsNoPdfShowsTheErrorView() {
        // A temp file with a .pdf name but plain text, so loading fails on the content.
        val file = java.io.File.createTempFile("broken", ".pdf").apply { writeText("no pdf"); deleteOnExit() }
        val activity = showPdf(uri = Uri.fromFile(file)).get()
        var failure: Throwable? = null
        // Loading is asynchronous, so a listener added at this point still hears the failure.
        activity.pdfFragment.addDocumentListener(object : DocumentListener {
            override fun onDocumentLoadFailed(exception: Throwable) { failure = exception }
        })
        idleMainUntil { failure != null }
        val root = activity.pdfFragment.requireView() as android.view.ViewGroup
        // The error view is a visible TextView among the fragment root's direct children.
        idleMainUntil { (0 until root.childCount).any { root.getChildAt(it) is android.widget.TextView && root.getChildAt(it).visibility == View.VISIBLE } }
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(com.pspdfkit.R.id.pspdf__fragment_loading_view)!!.visibility)
        // A failed load leaves the fragment without a document.
        assertNull(activity.pdfFragment.document)
    }

    @Test
    fun aProtectedPdfAsksForItsPasswordAndOpensWithIt() {
        val activity = showPdf(uri = pdfFile(1, password = "secret")).get()
        idleMainUntil { activity.findViewById<PdfPasswordView>(com.pspdfkit.R.id.pspdf__fragment_password_view)?.visibility == View.VISIBLE }
        val passwordView = activity.findViewById<PdfPasswordView>(com.pspdfkit.R.id.pspdf__fragment_password_view)!!
        val field = passwordView.findViewById<android.widget.EditText>(com.pspdfkit.R.id.pspdf__password_view_field)!!
        val unlock = passwordView.findViewById<View>(com.pspdfkit.R.id.pspdf__password_view_unlock)!!
        // A wrong password marks the field with an error and leaves no document.
        field.setText("wrong")
        unlock.performClick()
        idleMainUntil { field.error != null }
        assertNull(activity.pdfFragment.document)
        field.setText("secret")
        unlock.performClick()
        idleMainUntil { activity.pdfFragment.document != null }
        // After unlocking, the password view is removed from the hierarchy rather than hidden.
        assertNull(activity.findViewById<View>(com.pspdfkit.R.id.pspdf__fragment_password_view))
    }

    @Test
    fun hidingTheProgressBarKeepsThePagesOnScreen() {
        val activity = showRendered().get()
        val coordinatorRoot = activity.pdfFragment.requireView()
        // viewCoordinator is private, so reflection is used to reach it and drive the progress bar
        // directly.
        val field = PdfFragment::class.java.getDeclaredField("viewCoordinator").apply { isAccessible = true }
        val coordinator = field.get(activity.pdfFragment) as com.pspdfkit.internal.views.PdfFragmentViewCoordinator
        coordinator.showProgressBar()
        coordinator.setDocumentLoadingProgress(0.5)
        // The progress reads back as set, within 0.001.
        assertEquals(0.5, coordinator.documentLoadingProgress, 0.001)
        coordinator.hideProgressBar()
        // Hiding the progress bar removes the loading view from the hierarchy.
        idleMainUntil { activity.findViewById<View>(com.pspdfkit.R.id.pspdf__fragment_loading_view) == null }
        // The fragment's root stays the first child of the host container, so hiding the progress
        // bar does not replace the content.
        assertSame(coordinatorRoot, activity.findViewById<android.view.ViewGroup>(ViewerTestActivity.CONTAINER_ID)!!.getChildAt(0))
        assertTrue(activity.documentView.isAttachedToWindow)
    }

    @Test
    fun recreationKeepsPageAndZoom() {
        val controller = showRendered(PdfConfiguration.Builder().scrollMode(PageScrollMode.CONTINUOUS).build())
        val fragment = controller.get().pdfFragment
        fragment.setPageIndex(1)
        controller.get().documentView.drawUntil { controller.get().documentView.isIdle && fragment.pageIndex == 1 }
        // Zooms page 1 to scale 2 and waits until scrolling is idle at that scale.
        fragment.zoomTo(396, 306, 1, 2f, 0)
        controller.get().documentView.drawUntil { controller.get().documentView.isIdle && fragment.getZoomScale(1) == 2f }
        controller.recreate()
        val restored = controller.get()
        // Recreation creates a new fragment instance, so page and zoom have to come from saved
        // state.
        assertNotEquals(fragment, restored.pdfFragment)
        idleMainUntil { restored.pdfFragment.document != null }
        // Waits until the restored zoom passes 1.9. The check that follows allows 0.05 either way
        // around 2.
        restored.documentView.drawUntil { restored.documentView.isRendered() && restored.pdfFragment.getZoomScale(1) > 1.9f }
        assertEquals(1, restored.pdfFragment.pageIndex)
        assertEquals(2f, restored.pdfFragment.getZoomScale(1), 0.05f)
    }

    @Test
    fun recreationUnzoomedKeepsThePageWhereItWas() {
        val controller = showRendered(PdfConfiguration.Builder().scrollMode(PageScrollMode.CONTINUOUS).build(), pdfFile(3))
        val fragment = controller.get().pdfFragment
        fragment.setPageIndex(1)
        controller.get().documentView.drawUntil { controller.get().documentView.isIdle && fragment.pageIndex == 1 }
        // The top edge of the second page, in view coordinates.
        val pageTop = { activity: ViewerTestActivity -> activity.documentView.viewPoint(1, 0f, 792f).y }
        // Measured before recreation, to compare with the restored layout.
        val top = pageTop(controller.get())
        controller.recreate()
        val restored = controller.get()
        idleMainUntil { restored.pdfFragment.document != null }
        restored.documentView.drawUntil { restored.documentView.isRendered() }
        // The same position within 2 view pixels, so the scroll offset survives recreation, not
        // only the page index.
        assertEquals(top, pageTop(restored), 2f)
        assertEquals(1, restored.pdfFragment.pageIndex)
    }

    @Test
    fun editingNeedsTheLicenceAndTheUndoHistoryHearsTheProvider() {
        val fragment = showRendered().get().pdfFragment
        // Both editing modes throw without the licence.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { fragment.enterAnnotationCreationMode() }
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { fragment.enterAnnotationEditingMode(emptyList()) }
        // Adding an annotation is refused as well, so only the joint of the undo history is seen.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) {
            fragment.document!!.annotationProvider.addAnnotationToPage(NoteAnnotation(0, RectF(10f, 30f, 30f, 10f), "new", "Note"))
        }
        // The fragment's undo manager is registered as the provider's edit-recorded listener, so
        // edits the provider records reach the undo history.
        assertSame(fragment.undoManager, (fragment.document as com.pspdfkit.internal.model.InternalPdfDocument).annotationProvider.onEditRecordedListener)
    }
}
