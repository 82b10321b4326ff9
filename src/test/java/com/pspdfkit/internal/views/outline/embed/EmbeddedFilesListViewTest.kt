/*
 * Tests the embedded files panel by showing a document, idling the main looper and then walking
 * the unmerged Compose semantics tree to collect texts and clickable nodes. One test reads the
 * sample document's file and runs its click action, checking that the tap callback receives that
 * file. The other builds a PDF whose only file comes from a file attachment annotation, then
 * checks the empty state.
 */
package com.pspdfkit.internal.views.outline.embed

import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.testDocument
import com.pspdfkit.internal.views.outline.PanelActivity
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EmbeddedFilesListViewTest {
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val tapped = mutableListOf<EmbeddedFile>()
    private val view = EmbeddedFilesListView(activity) { _, file -> tapped += file }.apply {
        activity.setContentView(this)
        applyTheme(OutlineViewThemeConfiguration(activity))
    }

    /**
     * Each call sets a new document and returns a fresh root, read after idling so that
     * recomposition has run.
     */
    private fun show(document: InternalPdfDocument): SemanticsNode {
        view.setDocument(document, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The ComposeView's first child is the Compose root. The unmerged tree keeps each Text
        // node separate instead of folding it into its clickable parent.
        return ((view.getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    }

    /**
     * A pre-order walk: a node's own texts come before its children's, so each row reads name,
     * then size.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    /**
     * Also pre-order, keeping every node that has a click action.
     */
    private fun SemanticsNode.clickable(): List<SemanticsNode> =
        listOfNotNull(takeIf { config.getOrNull(SemanticsActions.OnClick) != null }) + children.flatMap { it.clickable() }

    @Test
    fun theDocumentsFilesAreListedAndATapReportsTheFile() {
        val root = show(openPdf(samplePdf()))
        assertEquals(listOf("notes.txt", "Size: 16 B"), root.texts())
        // Runs the single row's click action directly rather than dispatching a touch.
        root.clickable().single().config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(listOf("notes.txt" to 16L), tapped.map { it.fileName to it.fileSize })
    }

    @Test
    fun filesOfFileAnnotationsAreListedEvenWithoutASizeAndNoFilesAreSaid() {
        val file = File.createTempFile("attachment", ".pdf").apply { deleteOnExit() }
        PDDocument().use { pdf ->
            val page = PDPage().also { pdf.addPage(it) }
            // The stream holds four bytes but no size parameter is set, so the list shows the size
            // as unknown.
            val data = PDEmbeddedFile(pdf, "data".byteInputStream())
            page.annotations.add(PDAnnotationFileAttachment().apply {
                // The file specification names the file and carries the stream, and the annotation
                // ties both to the page.
                this.file = PDComplexFileSpecification().apply { this.file = "Attached.bin"; embeddedFile = data }
                rectangle = PDRectangle(10f, 10f, 20f, 20f)
            })
            pdf.save(file)
        }
        val document = openPdf(file)
        assertEquals(listOf("Attached.bin", "Size: Unknown"), show(document).texts())
        // Looked up by name, with or without the case.
        assertEquals("Attached.bin", document.embeddedFilesProvider.getEmbeddedFileWithFileNameAsync("attached.BIN", true).blockingGet()!!.fileName)
        // With false the case must match, so the Maybe completes empty and blockingGet gives null.
        assertNull(document.embeddedFilesProvider.getEmbeddedFileWithFileNameAsync("attached.BIN", false).blockingGet())

        // A document without files shows only the empty message.
        assertEquals(listOf("No embedded files"), show(testDocument()).texts())
    }
}
