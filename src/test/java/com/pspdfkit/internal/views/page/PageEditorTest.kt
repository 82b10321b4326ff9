package com.pspdfkit.internal.views.page

import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.behindTheAnnotationEditingGate
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.touch
import com.pspdfkit.ui.viewPoint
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

    /** A slow drag on page 0 between the PDF points, in six steps. */
    private fun DocumentView.drag(fromX: Float, fromY: Float, toX: Float, toY: Float) =
        touch(*Array(7) { viewPoint(0, fromX + (toX - fromX) * it / 6, fromY + (toY - fromY) * it / 6) }, stepMs = 40)

    @Test
    fun aSelectionSettlesAndDragsMoveAndResizeItsAnnotationInTheModelAndTheSavedFile() = behindTheAnnotationEditingGate {
        val file = samplePdf()
        val activity = showRendered(uri = Uri.fromFile(file)).get()
        val documentView = activity.documentView
        val square = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        // The square's box runs from (98.5, 501.5) to (251.5, 398.5); a tap selects it, and frames are drawn until it can be edited.
        documentView.viewPoint(0, 175f, 450f).let { documentView.tap(it.x, it.y) }
        val selection = documentView.getChildWithPageIndex(0)!!.pageEditor.getSelectionPresenter()
        documentView.drawUntil { selection.isEditingEnabled && documentView.isIdle }
        assertEquals(listOf(square), documentView.selectedAnnotations)
        // A drag inside the box moves it right and up, keeping its size; a drag of its lower right corner widens and lowers it.
        documentView.drag(175f, 450f, 225f, 500f)
        val moved = RectF(square.boundingBox)
        assertTrue(moved.left > 98.5f && moved.top > 501.5f)
        assertEquals(listOf(153f, 103f), listOf(moved.width(), moved.top - moved.bottom).map { Math.round(it).toFloat() })
        documentView.drawUntil { selection.isEditingEnabled && documentView.isIdle }
        documentView.drag(moved.right, moved.bottom, moved.right + 60f, moved.bottom - 60f)
        val box = RectF(square.boundingBox)
        assertEquals(listOf(moved.left, moved.top), listOf(box.left, box.top))
        assertTrue(box.right > moved.right + 20f && box.bottom < moved.bottom - 20f)
        activity.pdfFragment.save()
        idleMainUntil { !activity.pdfFragment.internalDocument!!.hasUnsavedChanges() }
        assertEquals(box.toString(), openPdf(file).annotationProvider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }.boundingBox.toString())
    }
}
