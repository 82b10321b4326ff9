/*
 * Tests applying redactions from the viewer activity, with a sample whose first page has one
 * Redact annotation over a single word. The coordinator is built directly from its provider and
 * then used in two ways. Applying to a new document writes a copy and shows it. Applying in place
 * rewrites the open file and shows it again. The tests wait on the main looper until the shown
 * document changes or the processor fragment goes away. They then check the result with PDFBox
 * text extraction and, for a file that cannot be written, the error dialog.
 */
package com.pspdfkit.internal.ui.redaction

import android.net.Uri
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.shownDocument
import com.pspdfkit.ui.showPdfActivity
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSFloat
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RedactionTest {

    /** The sample with a redaction annotation over "brown" on page 1 (Helvetica 12 pt at 72, 650). */
    private fun redactedSample(): File = samplePdf().also { file ->
        Loader.loadPDF(file).use { pdf ->
            val redaction = PDAnnotation.createAnnotation(org.apache.pdfbox.cos.COSDictionary().apply {
                // createAnnotation chooses the annotation class from the Subtype name, so the
                // dictionary must have it set before the call.
                setName(COSName.SUBTYPE, "Redact")
                setItem(COSName.QUADPOINTS, COSArray(listOf(127f, 662f, 161f, 662f, 127f, 646f, 161f, 646f).map(::COSFloat)))
            })
            redaction.rectangle = PDRectangle(127f, 646f, 34f, 16f)
            pdf.getPage(0).annotations = pdf.getPage(0).annotations + redaction
            pdf.save(file)
        }
    }

    /**
     * endPage is one-based in PDFTextStripper, so only the first page's text is extracted.
     */
    private fun text(file: File) = Loader.loadPDF(file).use { PDFTextStripper().apply { endPage = 1 }.getText(it) }

    private fun coordinator(activity: PdfActivity) =
        RedactionUiCoordinatorProvider(true, true).createCoordinator(PdfActivityUserInterfaceCoordinator(activity))!!

    @Test
    fun redactionsAreAppliedToACopyShownBesideTheUntouchedOriginal() {
        val original = redactedSample()
        val activity = showPdfActivity(original)
        // The stand-in licence has no redaction feature.
        assertNull(activity.redactionUiCoordinator)

        val target = File.createTempFile("redacted", ".pdf").apply { deleteOnExit() }
        coordinator(activity).applyRedactionsToNewDocument(Uri.fromFile(target))
        // Applying to a new document ends with the activity showing that file, so the test waits
        // for the shown source to be the target URI.
        idleMainUntil { activity.shownDocument?.documentSource?.fileUri == Uri.fromFile(target) }

        val copy = activity.shownDocument!!
        // Only the word is removed. The spaces around it stay, leaving two spaces between "quick"
        // and "fox".
        assertEquals("The quick  fox jumps over the lazy dog.", copy.getPageText(0).lines().first { "fox" in it }.trim())
        assertTrue(copy.annotationProvider.getAnnotations(0).none { it.type == AnnotationType.REDACT })
        // The original file still has the word and its single Redact annotation, so only the copy
        // was changed.
        assertTrue("brown" in text(original))
        assertEquals(1, Loader.loadPDF(original).use { pdf -> pdf.getPage(0).annotations.count { it.subtype == "Redact" } })
        // The processor fragment is removed once the work is done.
        assertTrue(activity.supportFragmentManager.fragments.none { it is RedactionProcessorFragment })
    }

    @Test
    fun redactingInPlaceRewritesTheFileAndShowsItAgainOnTheSamePage() {
        val file = redactedSample()
        val activity = showPdfActivity(file)
        val shown = activity.shownDocument
        coordinator(activity).applyRedactions()
        // In-place redaction reloads the file as a new document object, so the wait is for an
        // instance other than the one shown before.
        idleMainUntil { activity.shownDocument.let { it != null && it !== shown } }
        assertFalse("brown" in text(file))
        assertTrue("Chapter One" in text(file))
        // The page shown before redacting, the first page, is shown again after reloading.
        assertEquals(0, activity.pageIndex)
    }

    @Test
    fun redactingInPlaceWhileEditingContentWritesTheEditsToo() {
        val file = redactedSample()
        val activity = showPdfActivity(file)
        val shown = activity.shownDocument
        // Content editing is entered behind the fragment's licence gate, and the heading typed into.
        val documentView = activity.pdfUiFragment.pdfFragment!!.internal.viewCoordinator.documentView!!
        documentView.enterContentEditingMode()
        // The lambda looks up the page view and its mode handler again on each call, since neither
        // may exist until the page has been drawn.
        val mode = { documentView.getChildWithPageIndex(0)?.specialModeView?.currentMode as? ContentEditingModeHandler }
        // Text blocks are filled in only after drawing, so the view is drawn until the first block
        // appears.
        documentView.drawUntil { mode()?.textBlocks?.isNotEmpty() == true }
        mode()!!.startEditing(mode()!!.textBlocks.values.first { it.text == "Chapter One" })
        mode()!!.editText!!.text!!.append(" 2")
        coordinator(activity).applyRedactions()
        idleMainUntil { activity.shownDocument.let { it != null && it !== shown } }
        // The heading is written anew, wrapped at its width, and "brown" is gone.
        assertEquals(listOf("Chapter One", "2", "The quick  fox jumps over the lazy dog."), text(file).lines().map { it.trim() }.filter { it.isNotEmpty() })
    }

    @Test
    fun aCopyThatCantBeWrittenShowsTheErrorAndKeepsTheDocument() {
        val activity = showPdfActivity(redactedSample())
        val shown = activity.shownDocument
        // The target is under a directory that does not exist, so writing the copy fails.
        coordinator(activity).applyRedactionsToNewDocument(Uri.fromFile(File("/nonexistent/dir/copy.pdf")))
        idleMainUntil { activity.supportFragmentManager.fragments.none { it is RedactionProcessorFragment } }
        // The processor fragment is removed first, and the failure dialog appears after that,
        // hence two waits.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(activity.getString(R.string.pspdf__redaction_apply_dialog_failed),
            org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // After the failure, the exact document instance from before is still shown.
        assertTrue(activity.shownDocument === shown)
    }
}
