package com.pspdfkit.ui

import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.document.printing.PrintOptions
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode
import com.pspdfkit.document.sharing.DefaultDocumentSharingController
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.ShareAction
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog
import com.pspdfkit.ui.dialog.DocumentSharingDialog
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.color.PDColor
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** Keeps the adapters of the print jobs instead of handing them to a print service. */
@Implements(PrintManager::class)
class CapturingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        adapters += documentAdapter
        return null
    }

    companion object {
        val adapters = mutableListOf<PrintDocumentAdapter>()
    }
}

/** Printing and saving a copy of the document a PdfActivity shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentFlowsTest {

    /** The PDF in the chooser that the activity started last. */
    private fun sharedPdf(activity: PdfActivity): ByteArray {
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION") val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    @Test
    fun withoutTheLicencePrintingIsRefusedAndSaveAsSharesTheFileAsItIs() {
        val file = com.pspdfkit.example.samplePdf()
        val activity = showPdfActivity(file)
        val ui = activity.pdfUiFragment.implementation
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { ui.showPrintDialog() }
        ui.showSaveAsDialog()
        assertFalse(DocumentSharingDialog.isVisible(activity.supportFragmentManager))
        assertArrayEquals(file.readBytes(), sharedPdf(activity))
        // A controller detached while the activity is away shares the copy once the activity is back.
        val controller = DefaultDocumentSharingController(activity, ShareAction.SEND).apply { onDetach() }
        DocumentSharingManager.shareDocument(controller, activity.shownDocument!!, SharingOptions("Detached"))
        controller.onAttach(activity)
        assertArrayEquals(file.readBytes(), sharedPdf(activity))
    }

    @Test
    @Config(shadows = [CapturingPrintManager::class])
    fun thePrintAdapterWritesTheChosenPagesWithTheAnnotationsDrawnIn() {
        val activity = showPdfActivity()
        // The sample's annotations without their appearances and a red stamp without one, in a document that nothing has drawn yet.
        val stamp = PDAnnotationRubberStamp().apply { rectangle = PDRectangle(350f, 100f, 200f, 100f); color = PDColor(floatArrayOf(1f, 0f, 0f), PDDeviceRGB.INSTANCE) }
        val file = com.pspdfkit.example.samplePdf().also { file ->
            Loader.loadPDF(file).use { pdf -> pdf.getPage(0).run { annotations = annotations.onEach { it.appearance = null } + stamp }; pdf.save(file) }
        }
        CapturingPrintManager.adapters.clear()
        DocumentPrintManager.get().print(activity, openPdf(file), PrintOptions("Printed", AnnotationProcessingMode.FLATTEN, setOf(0)))
        val adapter = CapturingPrintManager.adapters.single()

        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, PrintAttributes.Builder().build(), CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(documentInfo: PrintDocumentInfo, changed: Boolean) { info = documentInfo }
        }, null)
        assertEquals(listOf("Printed.pdf", 1), listOf(info!!.name, info!!.pageCount))

        val output = File.createTempFile("printed", ".pdf").apply { deleteOnExit() }
        var written: Array<PageRange>? = null
        ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_TRUNCATE).use { destination ->
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<PageRange>) { written = pages }
            })
            idleMainUntil { written != null }
        }
        Loader.loadPDF(output).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            assertTrue(PDFTextStripper().getText(pdf).contains("Chapter One"))
            assertTrue(pdf.getPage(0).annotations.isEmpty())
            // The red square's left edge (x 98.5 to 251.5, y 398.5 to 501.5 pt) is drawn into the page.
            val image = PDFRenderer(pdf).renderImage(0)
            assertTrue((96..102).any { x -> java.awt.Color(image.getRGB(x, image.height - 450)).let { it.red > 200 && it.green < 100 } })
            // So is the stamp's frame (x 350 to 355 pt).
            assertEquals(java.awt.Color.RED.rgb, image.getRGB(352, image.height - 150))
        }
    }

    @Test
    fun theSaveAsDialogSavesACopyOfAllPagesWithoutAnnotations() {
        val file = com.pspdfkit.example.samplePdf()
        val activity = showPdfActivity(file)
        val document = activity.shownDocument!!
        val configuration = DocumentSharingDialogConfiguration.Builder(activity, ShareAction.SEND, document, 1)
            .initialDocumentName("Copy").setSavingFlow(true, activity).setInitialPagesSpinnerAllPages(true).build()
        DocumentSharingDialog.show(null, activity.supportFragmentManager, configuration, object : BaseDocumentSharingDialog.SharingDialogListener {
            override fun onAccept(sharingOptions: SharingOptions) {
                DocumentSharingManager.shareDocument(activity, document, ShareAction.SEND, sharingOptions)
            }
            override fun onDismiss() = Unit
        })
        idleMainUntil { DocumentSharingDialog.isVisible(activity.supportFragmentManager) }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog
        val views = generateSequence(listOf(dialog.window!!.decorView)) { level ->
            level.filterIsInstance<android.view.ViewGroup>().flatMap { group -> (0 until group.childCount).map(group::getChildAt) }.ifEmpty { null }
        }.flatten().toList()
        assertEquals("Copy", views.filterIsInstance<EditText>().single().text.toString())
        assertTrue(views.filterIsInstance<RadioButton>().first().isChecked)
        views.filterIsInstance<CheckBox>().single().isChecked = false
        assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val copy = sharedPdf(activity)
        Loader.loadPDF(copy).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertTrue(pdf.getPage(0).annotations.isEmpty())
        }
        assertArrayEquals(com.pspdfkit.example.samplePdf().readBytes(), file.readBytes())
    }
}
