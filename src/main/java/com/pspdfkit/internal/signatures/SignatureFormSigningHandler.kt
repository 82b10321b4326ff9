package com.pspdfkit.internal.signatures

import android.app.Dialog
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.R
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormType
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureLayout
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureLayout
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.signatures.ElectronicSignatureColorOptions
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * What happens when a signature form field is tapped: the user draws a signature, which is put into
 * the field's widget as an ink signature.
 */
class SignatureFormSigningHandler(private val fragment: PdfFragment) {

    /** Lets the user sign the field; false for a field that is no signature field or can't be changed. */
    fun onSignatureFormElementTapped(formElement: FormElement): Boolean {
        if (formElement.type != FormType.SIGNATURE || formElement.isReadOnly) return false
        val widget = formElement.annotation
        showSignatureDialog(fragment.requireContext()) { signature ->
            fragment.addAnnotationToPage(createInkSignatureAnnotation(signature, widget.pageIndex, widget.boundingBox), false)
        }
        return true
    }
}

/** Shows the dialog in which the user draws a signature; the drawn signature is handed on. */
internal fun showSignatureDialog(context: Context, onSignatureCreated: (Signature) -> Unit): Dialog {
    val options = ElectronicSignatureOptions(
        SignatureSavingStrategy.NEVER_SAVE,
        ElectronicSignatureColorOptions(R.color.pspdf__color_black, R.color.pspdf__color, R.color.pspdf__color_teal),
    )
    val layout = DrawElectronicSignatureLayout(context, options)
    val dialog = Dialog(context).apply { setContentView(layout) }
    layout.electronicSignatureLayoutListener = object : ElectronicSignatureLayout.ElectronicSignatureLayoutListener {
        override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData) = Unit

        override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
            dialog.dismiss()
            onSignatureCreated(signature)
        }
    }
    dialog.show()
    return dialog
}

/** An ink signature of the drawn lines, scaled to fit the box (PDF points) and centred in it. */
internal fun createInkSignatureAnnotation(signature: Signature, pageIndex: Int, box: RectF): InkAnnotation {
    val target = RectF(box).also { it.sort() }
    val bounds = RectF(getBoundingBoxFromLines(signature.lines)).also { it.sort() }
    val scale = minOf(
        if (bounds.width() > 0) target.width() / bounds.width() else 1f,
        if (bounds.height() > 0) target.height() / bounds.height() else 1f,
    )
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
