package com.pspdfkit.internal

import android.net.Uri
import android.os.Looper
import com.pspdfkit.document.PdfDocumentLoader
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

/** Idles the main looper until [done] holds, for work that other threads post to it. */
internal fun idleMainUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
