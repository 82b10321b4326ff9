/*
 * Tests the platform delegate that a shown document's scripts call. It covers page reading and
 * setting, alerts, URL launching, button-icon import and mailing. Each test opens the viewer
 * activity and takes the delegate from the document's JavaScript provider. It then checks the
 * visible effect on the fragment, the dialog, or the intent the activity started. PDFBox builds
 * the input fixtures and reads back saved or mailed files, so results are checked without going
 * through the viewer.
 */
package com.pspdfkit.internal.ui.javascript

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.example.samplePdf
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.shownDocument
import com.pspdfkit.ui.showPdfActivity
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** What a document's scripts ask of the fragment that shows it, through the delegate the fragment gives the document. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JsPlatformDelegateTest {

    /** The sample with a push button on page 1. */
    private fun pushButtonPdf(): File = samplePdf().also { file ->
        Loader.loadPDF(file).use { pdf ->
            val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
            // One push-button field, with a single widget placed on the first page.
            val button = PDPushButton(form).apply { partialName = "icon" }
            // PDFBox rectangles are lower-left x and y, then width and height, in points: 100 by
            // 50 at (72, 400).
            val widget = PDAnnotationWidget().apply { rectangle = PDRectangle(72f, 400f, 100f, 50f); page = pdf.getPage(0) }
            button.widgets = listOf(widget)
            form.fields = listOf(button)
            // The widget must also be in the page's annotation list. A field's widget list alone
            // does not put it on the page.
            pdf.getPage(0).annotations = pdf.getPage(0).annotations + widget
            // The file is saved over in place, so the returned File is the changed sample.
            pdf.save(file)
        }
    }

    @Test
    fun scriptsReadAndSetThePageShowAlertsAndOpenUrls() {
        val activity = showPdfActivity()
        val fragment = activity.pdfUiFragment.pdfFragment!!
        val delegate = activity.shownDocument!!.javaScriptProvider.platformDelegate!!
        val documentView = (fragment.requireView() as ViewGroup).getChildAt(0) as DocumentView
        // The document view is drawn until it has a width, so page navigation has a laid-out view
        // to act on.
        documentView.drawUntil { documentView.width > 0 }

        assertEquals(0, delegate.getPageNumber())
        assertTrue(delegate.setPageNumber(1))
        documentView.drawUntil { fragment.pageIndex == 1 }
        assertEquals(1, delegate.getPageNumber())

        // Robolectric does not block on the dialog, so the delegate's result is read right away
        // and the dialog is checked afterwards.
        assertEquals(JsAlertResult.OK, delegate.showAlert("Form", "Fill in all fields."))
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Form", "Fill in all fields."), listOf(alert.title, alert.message))

        assertTrue(delegate.launchUrl("https://example.com/help"))
        // A launched URL becomes an ACTION_VIEW intent whose data is the URL, started from the
        // activity.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com/help"), listOf(view.action, view.dataString))
    }

    @Test
    fun aButtonIconIsImportedOnlyWithTheFormsLicenceAndThenShowsThePickedImage() {
        val file = pushButtonPdf()
        val activity = showPdfActivity(file)
        val document = activity.shownDocument!!
        // The stand-in licence has no forms feature: nothing is picked.
        assertFalse(document.javaScriptProvider.platformDelegate!!.importButtonIcon(0, 0))
        // The fragment count is still one, the viewer's own fragment, so no image picker was
        // opened.
        assertTrue(activity.supportFragmentManager.fragments.size == 1)

        // Behind the licence check: the picked image goes into the push button.
        val widget = document.annotationProvider.getAnnotations(0).filterIsInstance<WidgetAnnotation>().single()
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The picker is skipped, and the bitmap is set on the push button directly, the same way
        // an imported image would be.
        assertTrue((widget.formElement as PushButtonFormElement).setBitmap(image))
        // The fragment is told about the change before saving, so the saved file carries the new
        // appearance.
        activity.pdfUiFragment.pdfFragment!!.notifyAnnotationHasChanged(widget)
        assertTrue(document.saveIfModified())
        Loader.loadPDF(file).use { pdf ->
            val appearance = pdf.documentCatalog.acroForm.fields.single().widgets.single().normalAppearanceStream
            // The button's normal appearance holds exactly one XObject, the image, whose size and
            // pixels match the bitmap.
            val icon = appearance.resources.xObjectNames.map { appearance.resources.getXObject(it) }.single() as PDImageXObject
            assertEquals(listOf(40, 20), listOf(icon.width, icon.height))
            assertEquals(Color.RED, icon.image.getRGB(5, 5))
        }
    }

    @Test
    fun aMailedDocumentGoesToTheScriptsRecipientsWithItsAnnotationsFlattened() {
        val activity = showPdfActivity()
        // JsMailParams takes recipients, cc, bcc, subject and body in that order. Here the
        // recipients are one semicolon-separated string, and cc is null.
        assertTrue(activity.shownDocument!!.javaScriptProvider.platformDelegate!!
            .mailDocument(JsMailParams("a@example.com; b@example.com", null, "c@example.com", "Form", "Filled in.")))
        // The mail intent is started only after the document has been prepared for sending, so the
        // main looper runs until an activity start appears.
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity wraps the send intent in EXTRA_INTENT. The recipient string has
        // been split at the semicolon and trimmed.
        @Suppress("DEPRECATION") val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("a@example.com", "b@example.com"), send.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertArrayEquals(arrayOf("c@example.com"), send.getStringArrayExtra(Intent.EXTRA_BCC))
        // A null cc adds no cc extra at all, rather than an empty one.
        assertFalse(send.hasExtra(Intent.EXTRA_CC))
        assertEquals(listOf("Form", "Filled in."), listOf(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)))
        @Suppress("DEPRECATION") val pdf = activity.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        // The attachment's first page has no annotations left but does have XObjects in its
        // resources, which is how annotations flattened into page content appear.
        Loader.loadPDF(pdf).use { assertTrue(it.getPage(0).annotations.isEmpty() && it.getPage(0).resources.xObjectNames.any()) }
    }
}
