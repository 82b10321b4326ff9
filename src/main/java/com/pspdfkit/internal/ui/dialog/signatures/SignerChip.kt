package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.pspdfkit.signatures.signers.Signer

/** Shows the name of the signer of a signature. */
internal class SignerChip(context: Context) : AppCompatTextView(context) {

    init {
        gravity = Gravity.CENTER
    }

    fun setSigner(signer: Signer) {
        text = signer.displayName
    }
}
