package com.pspdfkit.signatures.timestamp

import com.pspdfkit.signatures.X509CertificateData
import java.util.Date

/** The timestamp of a signature: the authority's certificate and the time it vouches for. */
data class TimestampInformation(val signingCertificate: X509CertificateData, val trustedDate: Date)
