/*
 * Turns a tap on an editable, unsigned signature field into a signature. The dialog's result
 * becomes either an annotation over the field's widget or a digital signing. The annotation
 * builders fit the stamp image or the strokes into the widget's box with one uniform scale,
 * centred, and mark the result as a signature. For signing, signerOptions names a fresh output
 * file, which showSignedDocument opens only after signing succeeds.
 */
package com.pspdfkit.internal.signatures

import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.ui.dialog.signatures.showSignatureDialog
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.signers.Signer
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import java.io.File

/**
 * What happens when a signature form field is tapped: the user makes or picks a signature in the signature dialog.
 * A signature without a signer is put into the field's widget as an ink or image signature; one with a signer signs
 * the field digitally with the signer's key, and the fragment then shows the signed document.
 */
class SignatureFormSigningHandler(private val fragment: PdfFragment) {

    /** Lets the user sign the field; false for a field that is no unsigned signature field or can't be changed. */
    fun onSignatureFormElementTapped(formElement: FormElement): Boolean {
        // Nothing opens for other elements, read-only fields or fields that already hold a
        // signature.
        if (formElement !is SignatureFormElement || formElement.isReadOnly || formElement.isSigned) return false
        val widget = formElement.annotation
        showSignatureDialog(fragment.requireContext()) { signature, biometricData ->
            val signer = signature.signerIdentifier?.let { SignatureManager.getSigners()[it] }
            // There is no signer when the signature has no signer identifier or no signer is
            // registered under it; the signature then goes onto the widget's page inside its
            // bounding box.
            if (signer == null) {
                fragment.addAnnotationToPage(createSignatureAnnotation(signature, widget.pageIndex, widget.boundingBox), false)
            } else {
                val options = signerOptions(formElement, signer, biometricData)
                // A signing failure is only logged with the field's name, and the fragment keeps
                // its current document.
                SigningManagerInternal.signDocument(fragment.requireContext(), options, DigitalSignatureType.BASIC, null, { error ->
                    PdfLog.e(LOG_TAG, error, "Failed to sign the field %s.", formElement.name)
                }) { showSignedDocument(options) }
            }
        }
        // True as soon as the dialog is shown, whatever the user then does in it.
        return true
    }

    /** The field signed with the signer's key and the biometric data of the drawing, into a new file among the app's files. */
    internal fun signerOptions(formElement: SignatureFormElement, signer: Signer, biometricData: BiometricSignatureData?) = SignerOptions(
        formElement.signatureFormField,
        Uri.fromFile(File(fragment.requireContext().filesDir, "signed-${System.currentTimeMillis()}.pdf")),
        privateKeyEntry = signer.privateKeyEntry,
        metadata = DigitalSignatureMetadata(biometricData = biometricData),
    )

    internal fun showSignedDocument(options: SignerOptions) = fragment.setCustomPdfSource(DocumentSource(options.outputFile))

    private companion object {
        const val LOG_TAG = "PSPDFKit.Signatures"
    }
}

/** The signature as an annotation fitted into the box (PDF points) and centred in it: an ink signature of its lines, or a stamp of its image. */
internal fun createSignatureAnnotation(signature: Signature, pageIndex: Int, box: RectF): Annotation {
    val bitmap = signature.bitmap ?: return createInkSignatureAnnotation(signature, pageIndex, box)
    // Sorting a copy leaves the caller's box untouched and gives a PDF box with top above bottom a
    // positive size, e.g. (100, 200, 300, 150) becomes (100, 150, 300, 200), 200 by 50.
    val target = RectF(box).also { it.sort() }
    // The smaller ratio keeps the image's aspect: a 400x400 bitmap in that 200x50 box gets
    // min(0.5, 0.125) = 0.125 and fills 50x50 in the middle.
    val scale = minOf(target.width() / bitmap.width, target.height() / bitmap.height)
    val (halfWidth, halfHeight) = bitmap.width * scale / 2 to bitmap.height * scale / 2
    // Top is set above bottom, as in PDF coordinates: with a centre of (200, 175) and a half
    // height of 25, top is 200 and bottom is 150.
    val fitted = RectF(target.centerX() - halfWidth, target.centerY() + halfHeight, target.centerX() + halfWidth, target.centerY() - halfHeight)
    return StampAnnotation(pageIndex, fitted, null).apply {
        setBitmap(bitmap)
        internal.properties.put(AnnotationPropertyConstants.IS_SIGNATURE, true)
    }
}

/** An ink signature of the drawn lines, scaled to fit the box (PDF points) and centred in it. */
internal fun createInkSignatureAnnotation(signature: Signature, pageIndex: Int, box: RectF): InkAnnotation {
    val target = RectF(box).also { it.sort() }
    // The strokes' own extent, wherever on the pad they were drawn.
    val points = signature.lines.flatten()
    val bounds = RectF(points.minOfOrNull { it.x } ?: 0f, points.minOfOrNull { it.y } ?: 0f,
        points.maxOfOrNull { it.x } ?: 0f, points.maxOfOrNull { it.y } ?: 0f)
    // A flat or single-point drawing has zero width or height. That axis then counts as 1, so such
    // a stroke is never enlarged, and an empty signature keeps scale 1 with all-zero bounds.
    val scale = minOf(
        if (bounds.width() > 0) target.width() / bounds.width() else 1f,
        if (bounds.height() > 0) target.height() / bounds.height() else 1f,
    )
    // Each point keeps its offset from the strokes' centre, multiplied by scale: with scale 0.5, a
    // point 20 pad units right of and 10 below the centre lands 10 right of and 5 below the box's
    // centre.
    return InkAnnotation(pageIndex).apply {
        color = signature.inkColor
        lineWidth = signature.lineWidth
        internal.properties.put(AnnotationPropertyConstants.IS_SIGNATURE, true)
        // The drawing's y grows downwards, a page's upwards.
        lines = signature.lines.map { line ->
            line.map { PointF(target.centerX() + (it.x - bounds.centerX()) * scale, target.centerY() - (it.y - bounds.centerY()) * scale) }
        }
    }
}
