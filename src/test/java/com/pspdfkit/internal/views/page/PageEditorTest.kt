package com.pspdfkit.internal.views.page

import android.view.View.MeasureSpec
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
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
        val editor = documentView.getChildWithPageIndex(0)!!.pageEditor
        val provider = activity.pdfFragment.document!!.annotationProvider
        val square = provider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        // Under the stand-in licence no annotation type is editable: neither a tap nor a call selects the square.
        documentView.viewPoint(0, 175f, 450f).let { documentView.tap(it.x, it.y) }
        assertTrue(editor.selectedAnnotations.isEmpty())
        assertFalse(editor.setSelectedAnnotations(square))
        assertTrue(documentView.selectedAnnotations.isEmpty())
        // Behind the selection's delete item, the editing handler takes the square off the page.
        documentView.annotationEditingHandler.deleteAnnotations(listOf(square))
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
            documentView.forceLayout()
            documentView.measure(MeasureSpec.makeMeasureSpec(documentView.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(documentView.height, MeasureSpec.EXACTLY))
            documentView.layout(documentView.left, documentView.top, documentView.right, documentView.bottom)
        }
        assertFalse("the selection asks for layout again after each layout pass", selection.isLayoutRequested)
        documentView.drawUntil { documentView.isIdle }
        assertTrue(selection.isLaidOut && !selection.isLayoutRequested)
    }
}
