package com.pspdfkit.signatures

import java.util.Date

/** What a signature's X.509 certificate says. */
data class X509CertificateData(
    val publicKey: PublicKey?,
    val issuerCN: String?,
    val issuerDN: String,
    val subjectCN: String?,
    val subjectDN: String,
    val serialNumber: String,
    val isSelfSigned: Boolean,
    val isCACertificate: Boolean,
    val validFrom: Date,
    val validUntil: Date,
)
