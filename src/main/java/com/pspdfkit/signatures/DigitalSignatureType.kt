package com.pspdfkit.signatures

/** The kind of a digital signature. */
enum class DigitalSignatureType {
    /** A CAdES signature (ETSI.CAdES.detached), whose signed attributes hold the document's digest. */
    CADES,

    /** A PKCS#7 signature over the document (adbe.pkcs7.detached). */
    BASIC,
}
