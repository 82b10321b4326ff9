/*
 * Opens an unsigned one-field PDF in the fragment and drives the signing dialog the way a user
 * would: tap the field, then draw, type, or pick a registered signer. Because the licence refuses
 * the final step, outcomes are read from the log messages it writes. The digital test then runs
 * the signing past the gate itself and checks the output with PDFBox and the DER helpers.
 * `tapField` returns the dialog's Compose root, which `drawAndAccept` and the semantics helpers
 * operate on.
 */
package com.pspdfkit.internal.signatures

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.jni.Der
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.descendants
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureLayout
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.signers.Signer
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.isRendered
import com.pspdfkit.ui.showRendered
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.security.KeyStore
import java.security.Signature

/**
 * Signing the signature field "Signature1" (50..250 x 50..100) of a PDF in the fragment. The fragment's form editor
 * takes taps on fields only when the licence allows forms, and the annotation model stores a signature only when it
 * allows signatures: the tests tap the field behind the first gate and see the signature in the second's refusal.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureFormSigningTest {
    /**
     * recreate() replaces the activity behind the controller, so `activity` and `field` are
     * getters that re-read the current activity and document each time.
     */
    private val controller = showRendered(uri = Uri.fromFile(unsignedPdf()))
    private val activity get() = controller.get()
    /**
     * Page 0 holds exactly one widget; single() throws if there is any other count.
     */
    private val field get() = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0)
        .filterIsInstance<WidgetAnnotation>().single().formElement as SignatureFormElement

    /** Taps the field behind the forms licence gate, as a tap on its widget goes when forms may be edited; the dialog's content. */
    private fun tapField(): ComposeView {
        // The element is selected directly in the page's form editor, which is where a tap would
        // lead. True means the editor took it. After idling, the dialog's content view holds the
        // Compose root as its first child.
        assertTrue(activity.documentView.getChildWithPageIndex(0)!!.formEditor.setSelectedFormElement(field))
        idle()
        return ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
    }

    /** Draws a line of 12 points on the draw tab and accepts it. */
    private fun ComposeView.drawAndAccept() {
        val layout = findViewById<DrawElectronicSignatureLayout>(R.id.pspdf__electronic_signatures_draw_signature)!!
        // All twelve events share one down time and are 1 ms apart. The first is DOWN, the last is
        // UP, and x runs from 10 to 65 in steps of 5 while y runs from 20 to 31.
        val time = SystemClock.uptimeMillis()
        for (i in 0 until 12) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            layout.getCanvasView().onTouchEvent(MotionEvent.obtain(time, time + i, action, 10f + i * 5, 20f + i, 0))
        }
        // Idling lets the strokes reach the layout before its inner Compose view's only clickable,
        // the accept button, is clicked.
        idle()
        (layout.getChildAt(0) as ComposeView).clickables().single().click()
    }

    /** The first two lines of the first message logged that starts with the text: the message and the exception with it. */
    private fun logged(start: String) = ShadowLog.getLogs().firstOrNull { it.msg.startsWith(start) }?.msg?.lines()?.take(2)

    @Test
    fun aDrawnSignatureGoesIntoTheTappedField() {
        // Clears log lines from setup so that `logged` only finds messages from this test.
        ShadowLog.reset()
        tapField().drawAndAccept()
        // The ink annotation is added asynchronously, so the test waits for the failure line. The
        // field's x range of 50 to 250 becomes 48 to 252, so the half line width is 2 points.
        idleMainUntil { logged("Failed to add") != null }
        // The annotation model refuses the ink signature without the signatures licence: its strokes fill the field's
        // width, centred in it (the box adds half the line width around them).
        assertEquals(listOf("Failed to add InkAnnotation{page=0, box=RectF(48.0, 97.0, 252.0, 53.0)} to its page.",
            "${InvalidPSPDFKitLicenseException::class.java.name}: Your license does not allow annotation editing."), logged("Failed to add"))
    }

    @Test
    fun aTypedSignatureSavedInTheDialogIsListedAgainAfterTheActivityIsRecreated() {
        val dialog = tapField()
        dialog.clickables()[2].click() // The TYPE tab.
        // Text goes in through the Compose SetText semantics action of the first node that has
        // one, the name field of the TYPE tab.
        dialog.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString("Jane Doe"))
        idle()
        // The save chip makes the dialog store the signature, so it can be listed again later.
        dialog.descendants().filterIsInstance<SaveSignatureChip>().single().performClick()
        // The last clickable accepts the typed signature.
        dialog.clickables().last().click()
        // The document reloads asynchronously after recreation, so the test waits for it and for
        // the page to render before tapping the field again.
        controller.recreate()
        idleMainUntil { activity.pdfFragment.document != null }
        activity.documentView.drawUntil { activity.documentView.isRendered() }

        // Stored signatures show as nodes whose test tag has the signature-item prefix. Exactly
        // one means the typed signature survived recreation.
        val items = tapField().nodes().filter { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("PSPDF_SIGNATURE_ITEM_") == true }
        assertEquals(1, items.size)
    }

    @Test
    fun aSignatureOfAPickedSignerSignsTheFieldDigitallyAndTheSignedDocumentIsShown() {
        val keys = rsaKeys()
        val signer = object : Signer("Sam Signer", KeyStore.PrivateKeyEntry(keys.private, arrayOf(certificate("Sam", keys)))) {}
        // Registering the signer with SignatureManager makes the dialog list it by its display
        // name.
        SignatureManager.addSigner("signing-test", signer)
        ShadowLog.reset()
        val dialog = tapField()
        // The signer list is the dialog's only RecyclerView, and the row whose text view reads
        // "Sam Signer" is clicked.
        val signers = dialog.descendants().filterIsInstance<RecyclerView>().single()
        (0 until signers.childCount).map { signers.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.pspdf__signature_list_signer_item_textview)!!.text == "Sam Signer" }.performClick()
        // Drawing and accepting after a signer has been picked leads to digital signing rather
        // than an ink annotation.
        dialog.drawAndAccept()
        // signDocument refuses without the digital signatures licence.
        idleMainUntil { logged("Failed to sign") != null }
        // The second logged line is the exception; the part before ':' must be the licence
        // exception's class name.
        assertEquals(InvalidPSPDFKitLicenseException::class.java.name, logged("Failed to sign the field Signature1.")!![1].substringBefore(":"))

        // Behind the gate: the signing that signDocument goes on to, with the handler's options.
        val handler = activity.documentView.signatureFormSigningHandler!!
        // These are the options the handler builds for this field and signer, and its
        // signed-document view reopens with them.
        val options = handler.signerOptions(field, signer, null)
        // Any failure is rethrown so the test fails. On success the handler shows the output file
        // in the fragment.
        SigningManagerInternal.signLicensedDocument(activity, options, DigitalSignatureType.BASIC, null, { throw it }) { handler.showSignedDocument(options) }
        // The test waits until the fragment has switched to the output file, which also means the
        // file is fully written.
        idleMainUntil { activity.pdfFragment.document?.documentSource?.fileUri == options.outputFile }
        val signed = File(options.outputFile.path!!).readBytes()
        Loader.loadPDF(signed).use { pdf ->
            val signature = pdf.signatureDictionaries.single()
            // Walks the CMS structure in the signature contents down to its single signer info.
            // That info's last element is then taken as the signature value.
            val signerInfo = Der.elements(Der.elements(Der.content(Der.elements(signature.getContents(signed))[1])).last()).single()
            // The signed byte ranges are checked with SHA256withRSA against the signer's public
            // key.
            val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(keys.public); update(signature.getSignedContent(signed)) }
            assertTrue(verifier.verify(Der.content(Der.elements(signerInfo).last())))
        }
    }
}
