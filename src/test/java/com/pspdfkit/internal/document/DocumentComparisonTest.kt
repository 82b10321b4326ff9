/*
 * Tests DocumentComparison on one-page PDFs built with PDFBox. drawing writes a file with a single
 * black line. changeStrokeColor recolours that line into a new document, and
 * generateComparisonDocument lays the new page over the old one into a file in the app's files
 * directory. colors then renders the output with PDFBox and samples pixels. old and new are lazy,
 * so each test that uses them builds its own red horizontal and blue vertical drawing.
 */
package com.pspdfkit.internal.document

import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.internal.document.processor.DocumentComparison
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DocumentComparisonTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A 200 x 200 pt page with one black line, set to gray 0.5 first and then to black. */
    private fun drawing(x0: Float, y0: Float, x1: Float, y1: Float): Uri {
        val file = File.createTempFile("drawing", ".pdf").apply { deleteOnExit() }
        PDDocument().use { pdf ->
            val page = PDPage(PDRectangle(200f, 200f)).also { pdf.addPage(it) }
            PDPageContentStream(pdf, page).use {
                it.setStrokingColor(0.5f)
                // Two stroking colours in different colour spaces come before the line. Only the
                // last one, CMYK black, is in effect when the line is stroked.
                it.setStrokingColor(0f, 0f, 0f, 1f)
                it.setLineWidth(6f)
                it.moveTo(x0, y0); it.lineTo(x1, y1); it.stroke()
            }
            pdf.save(file)
        }
        return Uri.fromFile(file)
    }

    /** The colours at the points (PDF points, y up) of the PDF's first page, rendered at 72 dpi. */
    private fun colors(uri: Uri, vararg points: Pair<Int, Int>): List<Int> = Loader.loadPDF(File(uri.path!!)).use { pdf ->
        val image = PDFRenderer(pdf).renderImage(0)
        // PDF y grows upward and image rows grow downward. At 72 dpi one pixel is one point, so
        // row 200 - y flips the y: for example, y 150 becomes row 50.
        points.map { (x, y) -> image.getRGB(x, 200 - y) }
    }

    private fun colored(uri: Uri, color: Int, name: String) =
        DocumentComparison.changeStrokeColor(context, ComparisonDocument(DocumentSource(uri), 0, color), name)

    /**
     * The old line runs along y 100 from x 20 to 180, and the new one along x 100 from y 20 to
     * 180, so they cross at (100, 100).
     */
    private val old by lazy { colored(drawing(20f, 100f, 180f, 100f), Color.RED, "old") }
    private val new by lazy { colored(drawing(100f, 20f, 100f, 180f), Color.BLUE, "new") }

    @Test
    fun comparesTwoDrawingsInTheirLineColors() {
        val comparison = DocumentComparison.generateComparisonDocument(context, old, 0, new, 0, "comparison")
        assertEquals(File(context.filesDir, "comparison.pdf").path, comparison.path)
        // Red where only the old line is, blue where only the new one is, both darkened to black where they cross.
        assertEquals(listOf(Color.RED, Color.BLUE, Color.BLACK, Color.WHITE), colors(comparison, 50 to 100, 100 to 50, 100 to 100, 50 to 50))
    }

    @Test
    fun theBlendModeAndTheMatrixApplyToTheNewPage() {
        val moved = Matrix().apply { setTranslate(40f, 0f) }
        // Shifting the new page 40 pt right puts its line at x 140. With NORMAL blending it covers
        // the red line there, and at x 100 only the red line is left.
        val comparison = DocumentComparison.generateComparisonDocument(context, old, 0, new, 0, "normal", moved, BlendMode.NORMAL)
        assertEquals(listOf(Color.BLUE, Color.RED), colors(comparison, 140 to 100, 100 to 100))
    }

    @Test
    fun aPageThatIsNotThereFailsWithoutOutput() {
        // Page index 1 doesn't exist in this one-page drawing.
        val document = ComparisonDocument(DocumentSource(drawing(0f, 0f, 1f, 1f)), 1, Color.RED)
        assertThrows(IOException::class.java) { DocumentComparison.changeStrokeColor(context, document, "missing") }
        // The failure leaves no missing.pdf in the files directory.
        assertFalse(File(context.filesDir, "missing.pdf").exists())
    }
}
