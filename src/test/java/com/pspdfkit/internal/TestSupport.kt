package com.pspdfkit.internal

import android.net.Uri
import android.os.Looper
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.model.InternalPdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Opens a new, writable PDF of blank pages, made with PDFBox. */
internal fun testDocument(pageCount: Int = 1): InternalPdfDocument {
    val file = File.createTempFile("test", ".pdf").apply { deleteOnExit() }
    PDDocument().use { pdf ->
        repeat(pageCount) { pdf.addPage(PDPage()) }
        pdf.save(file)
    }
    return PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file)) as InternalPdfDocument
}

/** Opens the PDF file. */
internal fun openPdf(file: File): InternalPdfDocument =
    PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file)) as InternalPdfDocument

/** Opens the PDF file's data through a data provider of the app: a document that can't be saved. */
internal fun openReadOnlyPdf(file: File): InternalPdfDocument {
    val data = file.readBytes()
    val provider = object : DataProvider {
        override fun read(size: Long, offset: Long) = data.copyOfRange(offset.toInt(), (offset + size).toInt())
        override fun getSize() = data.size.toLong()
        override fun getUid() = file.name
        override fun getTitle() = null
    }
    return PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), DocumentSource(provider)) as InternalPdfDocument
}

/** Idles the main looper until [done] holds, for work that other threads post to it. */
internal fun idleMainUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

