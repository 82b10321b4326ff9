package com.pspdfkit.internal.views.page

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
}
