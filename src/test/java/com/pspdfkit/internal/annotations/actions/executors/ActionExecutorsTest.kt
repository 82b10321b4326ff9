/*
 * Builds small PDFs with PDFBox through annotatedPdf, shows them rendered in an activity, taps
 * link or button annotations at page-0 points converted by viewPoint, and waits with drawUntil
 * until the tapped action's effect appears. Each test places its targets at fixed page rectangles,
 * and the taps aim at the centres of those rectangles. Three actions are covered. GoToE opens an
 * embedded file. ResetForm clears form fields. Hide hides or shows another annotation. tapUntil
 * taps again on every drawn frame until its condition holds.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.views.page.action
import com.pspdfkit.internal.views.page.annotatedPdf
import com.pspdfkit.internal.views.page.annotation
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSString
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

/** Actions of links and buttons in PDFs, run by the fragment's executors when tapped. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActionExecutorsTest {

    /** A link at 100..300 x y..y+50 with the action. */
    private fun link(y: Float, action: COSDictionary) = annotation("Link", 100f, y, 300f, y + 50f).apply { setItem(COSName.A, action) }

    /**
     * The first link names a file that the embedded-files tree does not hold, so the one-page
     * document stays open. The second link names inner.pdf, whose D array asks for page 2. That is
     * the last of its three pages, and the test expects the fragment to land there.
     */
    @Test
    fun aGoToEmbeddedLinkShowsTheEmbeddedPdfAtItsPageAndAMissingFileChangesNothing() {
        // Three blank pages are saved to bytes, so the embedded document has a page index 2.
        val inner = ByteArrayOutputStream().also { out -> PDDocument().use { pdf -> repeat(3) { pdf.addPage(PDPage()) }; pdf.save(out) } }.toByteArray()
        val uri = annotatedPdf { pdf ->
            val file = PDComplexFileSpecification().apply { file = "inner.pdf"; embeddedFile = PDEmbeddedFile(pdf, inner.inputStream()) }
            // The embedded-files name tree maps only "inner.pdf" to the file specification, so
            // "missing.pdf" resolves to nothing.
            pdf.documentCatalog.names = PDDocumentNameDictionary(pdf.documentCatalog).apply {
                embeddedFiles = PDEmbeddedFilesNameTreeNode().apply { names = mapOf("inner.pdf" to file) }
            }
            // In the PDF target dictionary, R = C marks a child (embedded) file, and N is its name
            // in the name tree.
            fun goToE(name: String) = action("GoToE", "D" to COSArray().apply { add(org.apache.pdfbox.cos.COSInteger.get(2)); add(COSName.getPDFName("Fit")) },
                "T" to COSDictionary().apply { setName(COSName.R, "C"); setString(COSName.N, name) })
            // The links cover y 100..150 and 300..350 with x 100..300, so the taps at (200, 125)
            // and (200, 325) hit their centres.
            listOf(link(100f, goToE("missing.pdf")), link(300f, goToE("inner.pdf")))
        }
        val activity = showRendered(uri = uri).get()
        val fragment = activity.pdfFragment
        val documentView = activity.documentView
        val missing = documentView.viewPoint(0, 200f, 125f)
        documentView.tap(missing.x, missing.y)
        // The test waits until the view is idle, so a slow action would have finished before the
        // page count is checked.
        documentView.drawUntil { documentView.isIdle }
        assertEquals(1, fragment.document!!.pageCount)

        val embedded = documentView.viewPoint(0, 200f, 325f)
        documentView.tap(embedded.x, embedded.y)
        // The test waits for both the three-page document and the view of page 2 before it reads
        // the page index.
        documentView.drawUntil { fragment.document?.pageCount == 3 && activity.documentView.getChildWithPageIndex(2) != null }
        assertEquals(2, fragment.pageIndex)
    }

    /**
     * Under the ResetForm Flags bit 1 (Include/Exclude), flags 1 makes Fields a list to exclude,
     * and flags 0 makes it a list to reset. The first button therefore clears city and keeps name,
     * and the second clears name.
     */
    @Test
    fun resetFormButtonsResetTheirFieldsOrAllOthers() {
        val uri = annotatedPdf { pdf ->
            val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
            // The Helv entry lets the default appearance "/Helv 10 Tf 0 g" resolve to a font.
            form.defaultResources = org.apache.pdfbox.pdmodel.PDResources().apply {
                put(COSName.getPDFName("Helv"), org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA))
            }
            form.defaultAppearance = "/Helv 10 Tf 0 g"
            // The text fields sit at y 500 and 600, clear of the buttons at 100..150 and 300..350.
            val fields = listOf("name" to 500f, "city" to 600f).map { (name, y) ->
                PDTextField(form).apply {
                    partialName = name
                    // Resetting restores the default value, so a reset field reads as empty, while
                    // "typed …" shows that it was not reset.
                    defaultValue = ""
                    widgets.single().rectangle = org.apache.pdfbox.pdmodel.common.PDRectangle(100f, y, 200f, 30f)
                    widgets.single().page = pdf.getPage(0)
                    form.fields.add(this)
                    value = "typed $name"
                }
            }
            fun button(y: Float, flags: Int) = annotation("Widget", 100f, y, 300f, y + 50f).apply {
                setName(COSName.FT, "Btn")
                // Bit 17 of Ff (1 shl 16) marks the button as a pushbutton.
                setInt(COSName.FF, 1 shl 16)
                setString(COSName.T, "reset$flags")
                setItem(COSName.A, action("ResetForm", "Fields" to COSArray().apply { add(COSString("name")) }, "Flags" to flags))
            }
            val buttons = listOf(button(100f, 1), button(300f, 0))
            // The buttons are raw annotation dictionaries, not PDField objects, so they are
            // appended to the form's Fields array by hand.
            form.cosObject.getCOSArray(COSName.FIELDS).apply { buttons.forEach { add(it) } }
            fields.map { it.widgets.single().cosObject } + buttons
        }
        val activity = showRendered(uri = uri).get()
        val documentView = activity.documentView
        val document = activity.pdfFragment.document!!
        // This finds the text element of the widget named name on page 0. single throws if the
        // name is absent or appears twice.
        fun text(name: String) = document.annotationProvider.getAnnotations(0)
            .filter { it.type == AnnotationType.WIDGET }.mapNotNull { (it as com.pspdfkit.annotations.WidgetAnnotation).formElement as? TextFormElement }
            .single { it.name == name }.text

        // With the exclude flag, every field but the named one is reset.
        documentView.tapUntil(documentView.viewPoint(0, 200f, 125f)) { text("city").isEmpty() }
        // The excluded field keeps its typed value after the first reset.
        assertEquals("typed name", text("name"))
        documentView.tapUntil(documentView.viewPoint(0, 200f, 325f)) { text("name").isEmpty() }
    }

    /**
     * The first Hide action has no H entry, and H defaults to true, which hides the square. The
     * second sets H to false, which shows it again. Showing the square clears only the HIDDEN flag
     * and leaves it attached.
     */
    @Test
    fun hideLinksHideAndShowTheirAnnotation() {
        val uri = annotatedPdf {
            // The square at 400..500 stays clear of both links, so tapping a link never hits it.
            val square = annotation("Square", 400f, 400f, 500f, 500f)
            listOf(square, link(100f, action("Hide", "T" to square)), link(300f, action("Hide", "T" to square, "H" to org.apache.pdfbox.cos.COSBoolean.FALSE)))
        }
        val activity = showRendered(uri = uri).get()
        val documentView = activity.documentView
        // This one annotation object is read after each tap, so the checks rely on it reflecting
        // flag changes made by the actions.
        val square = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).single { it.type == AnnotationType.SQUARE }
        documentView.tapUntil(documentView.viewPoint(0, 200f, 125f)) { square.hasFlag(AnnotationFlags.HIDDEN) }
        documentView.tapUntil(documentView.viewPoint(0, 200f, 325f)) { !square.hasFlag(AnnotationFlags.HIDDEN) }
        assertFalse(square.hasFlag(AnnotationFlags.INVISIBLE))
        assertTrue(square.isAttached)
    }
}

/** The page finds no link while it loads its annotations again after a change: the link is tapped until its action shows. */
private fun DocumentView.tapUntil(point: PointF, done: () -> Boolean) = drawUntil { done() || false.also { tap(point.x, point.y) } }
