/*
 * Base class for the dialog pages that make a signature. Subclasses supply their canvas through
 * getCanvasView, clear their work in reset, and report results through
 * electronicSignatureLayoutListener. The three constructors pass straight through to
 * RelativeLayout, so a subclass can be created in code or inflated with attributes and a style.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature

/** A page of the electronic signature dialog on which a signature is made on a [SignatureCanvasView]. */
internal abstract class ElectronicSignatureLayout : RelativeLayout {

    interface ElectronicSignatureLayoutListener {
        /** How the signature was made, told before [onSignatureCreated]. */
        fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData)

        /** The signature was accepted; [saveSignature] tells whether it is to be kept for later. */
        fun onSignatureCreated(signature: Signature, saveSignature: Boolean)
    }

    /**
     * May be null; subclasses report through it.
     */
    var electronicSignatureLayoutListener: ElectronicSignatureLayoutListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun getCanvasView(): SignatureCanvasView

    /** Clears the signature made so far. */
    abstract fun reset()
}
