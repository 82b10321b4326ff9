package com.pspdfkit.internal.utilities

import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.R
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.example.samplePdf
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils.ScaleMode
import com.pspdfkit.utils.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PresentationUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun annotationTextsAndIconsForTheOutline() {
        val document = PdfDocumentLoader.openDocument(context, Uri.fromFile(samplePdf()))
        val (highlight, note, square) = document.annotationProvider.getAnnotations(0)
        assertEquals("Sample Document", PresentationUtils.getDocumentTitle(context, document))
        assertEquals("A note on page one", PresentationUtils.getLocalizedDescriptionForAnnotation(context, note))
        // An annotation without contents is described by its type.
        assertEquals(context.getString(R.string.pspdf__annotation_type_square), PresentationUtils.getLocalizedDescriptionForAnnotation(context, square))
        assertEquals(R.drawable.pspdf__note_icon_comment, PresentationUtils.getAnnotationIconRes(note))
        assertEquals(R.drawable.pspdf__note_icon_note, PresentationUtils.getNoteAnnotationIconRes("no such icon"))
        assertEquals(R.drawable.pspdf__ic_highlight, PresentationUtils.getAnnotationTypeIcon(highlight))
        // Stamps without a colour get the usual colour of their title.
        val rejected = StampAnnotation(0, RectF(0f, 50f, 100f, 0f), "Rejected")
        assertEquals(PresentationUtils.getAnnotationColor(StampAnnotation(0, RectF(0f, 50f, 100f, 0f), "Void")), PresentationUtils.getAnnotationColor(rejected))
        assertTrue(PresentationUtils.getAnnotationColor(rejected) != PresentationUtils.getAnnotationColor(StampAnnotation(0, RectF(), "Approved")))
        assertTrue(PresentationUtils.getAnnotationIconRes(NoteAnnotation(0, RectF(), "", "Key")) != R.drawable.pspdf__note_icon_note)
    }

    @Test
    fun aFreeTextBoxFitsItsTextAndStaysOnThePage() {
        val pageSize = Size(300f, 400f)
        val oneLine = FreeTextAnnotation(0, RectF(100f, 300f, 110f, 290f), "One line of text").apply { textSize = 12f }
        oneLine.resizeAnnotationToFitText(pageSize, ScaleMode.SCALE, ScaleMode.SCALE)
        val twoLines = FreeTextAnnotation(0, RectF(100f, 300f, 110f, 290f), "One line of text\nand another").apply { textSize = 12f }
        twoLines.resizeAnnotationToFitText(pageSize, ScaleMode.SCALE, ScaleMode.SCALE)
        val box = oneLine.boundingBox
        assertTrue("the box takes the text's width: $box", box.width() > 50f)
        assertTrue(twoLines.boundingBox.top - twoLines.boundingBox.bottom > box.top - box.bottom)
        // A fixed width keeps the box's width; the text wraps and the box grows down.
        val fixed = FreeTextAnnotation(0, RectF(100f, 300f, 130f, 290f), "One line of text").apply { textSize = 12f }
        fixed.resizeAnnotationToFitText(pageSize, ScaleMode.FIXED, ScaleMode.SCALE)
        assertEquals(30f, fixed.boundingBox.width(), 0.01f)
        assertTrue(fixed.boundingBox.top - fixed.boundingBox.bottom > box.top - box.bottom)
        // Text too long for the page is clamped to it.
        val long = FreeTextAnnotation(0, RectF(10f, 390f, 20f, 380f), "word ".repeat(400)).apply { textSize = 30f }
        long.resizeAnnotationToFitText(pageSize, ScaleMode.SCALE, ScaleMode.SCALE)
        assertTrue(long.boundingBox.width() <= 300f && long.boundingBox.left >= 0f && long.boundingBox.bottom >= 0f)
        // A callout's text wraps in its text box, beside the room left for the leader, as in a box of that width alone.
        fun callout(width: Float, leaderRoom: Float) = FreeTextAnnotation(0, RectF(100f, 300f, 100f + width, 290f), "word ".repeat(20)).apply {
            textSize = 12f
            intent = FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
            textInsets = EdgeInsets(0f, leaderRoom, 0f, 0f)
            resizeAnnotationToFitText(pageSize, ScaleMode.FIXED, ScaleMode.SCALE)
        }
        assertEquals(callout(80f, 0f).boundingBox.height(), callout(180f, 100f).boundingBox.height(), 0.01f)
    }
}
