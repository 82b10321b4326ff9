package com.pspdfkit.ui.signatures

import com.pspdfkit.configuration.signatures.SignatureSavingStrategy

/** How electronic signatures are made: whether they are saved, and the ink colours to pick from. */
class ElectronicSignatureOptions(
    val signatureSavingStrategy: SignatureSavingStrategy,
    val signatureColorOptions: ElectronicSignatureColorOptions,
)
