/*
 * Drives the page editor of page 0 in the sample that showRendered opens. The first test finds
 * that selection is refused both by tap and by setSelectedAnnotations, while the document view's
 * editing handler still deletes the square. The other two tests select the square themselves: they
 * give its extracted view to the selection presenter and add the selection view to the page. They
 * then check that layout settles and that dragging the lower right handle moves that corner by the
 * drag, converted from pixels to PDF points.
 */
package com.pspdfkit.internal.views.page

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View.MeasureSpec
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Selecting and deleting the annotations of the sample's first page through its page editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PageEditorTest {

    @Test
    fun theLicenceKeepsTheEditorFromSelectingAndTheEditingHandlerDeletes() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        // The non-null assertion fails if page 0 has no page layout yet.
        val editor = documentView.getChildWithPageIndex(0)!!.pageEditor
        val provider = activity.pdfFragment.document!!.annotationProvider
        // single requires page 0 to hold exactly one square.
        val square = provider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        // Under the stand-in licence no annotation type is editable: neither a tap nor a call selects the square.
        documentView.viewPoint(0, 175f, 450f).let { documentView.tap(it.x, it.y) }
        assertTrue(editor.selectedAnnotations.isEmpty())
        // setSelectedAnnotations returns false when it selected nothing.
        assertFalse(editor.setSelectedAnnotations(square))
        assertTrue(documentView.selectedAnnotations.isEmpty())
        // Behind the selection's delete item, the editing handler takes the square off the page.
        documentView.annotationEditingHandler.deleteAnnotations(listOf(square))
        // The deletion is not seen at once: frames are drawn until the provider no longer lists
        // the square, after which it is detached.
        documentView.drawUntil { square !in provider.getAnnotations(0) }
        assertFalse(square.isAttached)
    }

    @Test
    fun aSelectionOnAShownPageSettlesAfterALayoutPass() {
        val documentView = showRendered().get().documentView
        val page = documentView.getChildWithPageIndex(0)!!
        val square = page.state.document.annotationProvider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        // Behind setSelectedAnnotations' licence check: the editor's selection takes the square's view onto the page.
        page.pageEditor.getSelectionPresenter().setSelectedViews(page.annotationRenderingCoordinator.extractAnnotationIntoView(square))
        val selection = page.pageEditor.getSelectionView()
        page.addView(selection)
        // Two layout passes as frames make them: the first places the selection on the page, the second leaves it at rest.
        repeat(2) {
            // forceLayout marks the document view dirty, so measure and layout really run; the
            // EXACTLY specs keep its current size.
            documentView.forceLayout()
            documentView.measure(MeasureSpec.makeMeasureSpec(documentView.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(documentView.height, MeasureSpec.EXACTLY))
            documentView.layout(documentView.left, documentView.top, documentView.right, documentView.bottom)
        }
        // A selection that requested layout again after each pass would be laid out anew on every
        // frame.
        assertFalse("the selection asks for layout again after each layout pass", selection.isLayoutRequested)
        documentView.drawUntil { documentView.isIdle }
        assertTrue(selection.isLaidOut && !selection.isLayoutRequested)
    }

    @Test
    fun aTapNearAHandleLeavesTheSelectionAndADragOfTheCornerResizesItByTheDrag() {
        val documentView = showRendered().get().documentView
        val page = documentView.getChildWithPageIndex(0)!!
        val square = page.state.document.annotationProvider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        // Behind setSelectedAnnotations' licence check, as the editor selects: the square's view, editable once ready.
        val presenter = page.pageEditor.getSelectionPresenter()
        presenter.setSelectedViews(page.annotationRenderingCoordinator.extractAnnotationIntoView(square))
        val selection = page.pageEditor.getSelectionView()
        page.addView(selection)
        // Editing must be on for a touch on a handle to yield an edit mode.
        presenter.isEditingEnabled = true
        documentView.drawUntil { selection.isLaidOut && documentView.isIdle }
        // RectF copies the rectangle, so box keeps the values from before the touches.
        val box = RectF(selection.getSelectionPdfRect())
        // The box's right and bottom (the lower right corner, as PDF y grows upward) are mapped
        // into view pixels.
        val corner = floatArrayOf(box.right, box.bottom).also { selection.pdfToViewMatrix().mapPoints(it) }
        // mapRadius(1f) gives view pixels per PDF point; at a scale of 2, a 30 px move is 15 pt.
        val scale = selection.pdfToViewMatrix().mapRadius(1f)
        // A touch 12 px off the lower right handle, moved by the pixels, as the page editor hands it on: a call without
        // movement where it begins, then the step's movement in PDF points.
        fun touch(dx: Float, dy: Float) {
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner[0] + 12f, corner[1] + 12f, 0)
            // The non-null assertion fails unless a touch 12 px off the handle still counts as an
            // edit of it.
            val mode = presenter.getEditModeFromTouch(down)!!
            presenter.editAnnotationWithMotionEventOrMoveDelta(mode, down, 0f, 0f)
            // Moving right adds dx / scale points; moving down in pixels lowers PDF y, hence the
            // minus on dy.
            if (dx != 0f) presenter.editAnnotationWithMotionEventOrMoveDelta(mode, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE,
                down.x + dx, down.y + dy, 0), dx / scale, -dy / scale)
            presenter.hideGuides()
        }
        // A touch without movement must leave the box as it was.
        touch(0f, 0f)
        assertEquals(box, selection.getSelectionPdfRect())
        touch(30f, 20f)
        val resized = selection.getSelectionPdfRect()!!
        // The left and top stay fixed, right grows by 30 / scale and bottom drops by 20 / scale,
        // within 0.01 pt.
        assertArrayEquals(floatArrayOf(box.left, box.top, box.right + 30f / scale, box.bottom - 20f / scale),
            floatArrayOf(resized.left, resized.top, resized.right, resized.bottom), 0.01f)
    }
}
