package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.view.View
import com.pspdfkit.signatures.Signature

/** A view on which an electronic signature is made; it tells its listener as the signature takes shape. */
internal abstract class SignatureCanvasView(context: Context) : View(context) {

    interface Listener {
        fun onDrawingStart()

        fun onDrawingUpdated()

        fun onSignatureCanvasCleared()

        fun onSignatureRestored()
    }

    protected var canvasListener: Listener? = null

    fun setListener(listener: Listener?) {
        canvasListener = listener
    }

    /** The signature made so far, for the given signer, or null when there is none yet. */
    abstract fun getCurrentlyDrawnSignature(signerIdentifier: String?): Signature?

    /** Removes the signature made so far. */
    abstract fun clearCanvas()
}
