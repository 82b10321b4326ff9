package com.pspdfkit.signatures

/** The public key of a certificate: its scheme, e.g. RSA, and its length in bits. */
data class PublicKey(val scheme: String, val keyLength: Int)
