package com.pspdfkit.signatures

import java.security.KeyStore
import java.security.cert.X509Certificate

/** The X.509 certificates of the entry's chain, or null when it has none. */
fun KeyStore.PrivateKeyEntry.getX509Certificates(): List<X509Certificate>? =
    certificateChain.filterIsInstance<X509Certificate>().ifEmpty { null }
