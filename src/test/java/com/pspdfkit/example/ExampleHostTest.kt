package com.pspdfkit.example

import android.content.Intent
import android.view.ViewGroup
import androidx.core.view.descendants
import com.pspdfkit.R
import com.pspdfkit.internal.views.outline.AnnotationListView
import com.pspdfkit.ui.drawUntil
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Runs the example host, as the README's start command does, on the PDF given by -Dexample.pdf (the tests' sample by default). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHostTest {
    @Test
    fun startsTheSdkPrintsThePdfAndShowsIt() {
        val pdf = System.getProperty("example.pdf")?.takeIf { it.isNotEmpty() } ?: samplePdf().path
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java).putExtra(ExampleActivity.EXTRA_PDF_PATH, pdf)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        val report = activity.report
        assertEquals(listOf("initialized: true", "annotation editing allowed by the licence: false", "form editing allowed by the licence: false",
            "main toolbar colour from the theme: #FFF5F5F5"), report.take(4))
        // The screen is drawn frame by frame until the viewer has scrolled and zoomed.
        activity.window.decorView.drawUntil { report.any { it.startsWith("after zooming") } }
        assertEquals("annotation list opened through the menu on the document shown", report.last())
        val panel = activity.documentState.fragment.requireView().findViewById<ViewGroup>(R.id.pspdf__menu_option_outline)!!
        assertTrue(panel.descendants.any { it is AnnotationListView })
        if (System.getProperty("example.pdf").isNullOrEmpty()) {
            assertEquals("pages: 2", report[4])
            assertEquals("page 0: 595.27563 x 841.8898 pt, rotation 0", report[5])
            assertTrue(report.contains("  NOTE at [400.0,724.0][418.0,706.0]: A note on page one"))
            assertTrue(report.contains("page 1: 792.0 x 612.0 pt, rotation 90"))
            assertTrue(report.containsAll(listOf("page labels: [i, ii]", "outline: Chapter One (page i)", "outline:   Section 1.1 (page i)")))
            assertTrue(report.contains("viewer shows: 2 pages, current page 0, visible pages [0]"))
            assertTrue(report.contains("after scrolling to the next page: 2 pages, current page 1, visible pages [1]"))
            assertTrue(report.contains("after zooming: 2 pages, current page 1, visible pages [1]"))
            assertTrue(report.any { it.startsWith("  zoomed page 1 to 2.00") })
            assertTrue(report.contains("ink tool: refused (Annotation editing is not available with the current licence or configuration.)"))
        }
    }
}

/** The tests' sample PDF, copied to a file. */
fun samplePdf(): File = File.createTempFile("sample", ".pdf").apply {
    deleteOnExit()
    ExampleHostTest::class.java.getResourceAsStream("/sample.pdf")!!.use { input -> outputStream().use { input.copyTo(it) } }
}
