/*
 * Provides the activity the viewer tests drive. TestPdfActivity supplies an AppCompat theme,
 * showPdfActivity starts it on a file URI and waits until a document is shown, and shownDocument
 * reads that document back.
 */
package com.pspdfkit.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.model.InternalPdfDocument
import org.robolectric.Robolectric
import java.io.File

/** A PdfActivity with the AppCompat theme an app gives it, whose action bar shows the options menu. */
class TestPdfActivity : PdfActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because the theme has to be in place before any view is
        // inflated.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        super.onCreate(savedInstanceState)
    }
}

/** Starts a PdfActivity on the PDF file (the sample by default) and waits until its document is shown. */
internal fun showPdfActivity(file: File = samplePdf()): TestPdfActivity =
    Robolectric.buildActivity(TestPdfActivity::class.java, Intent().setData(Uri.fromFile(file))).setup().get().also { activity ->
        idleMainUntil { activity.shownDocument != null }
    }

/**
 * Null until a document is loaded. The cast exposes internal members such as saveIfModified.
 */
internal val PdfActivity.shownDocument: InternalPdfDocument? get() = pdfUiFragment.pdfFragment?.document as InternalPdfDocument?
