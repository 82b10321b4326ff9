package com.pspdfkit.internal.signatures

/**
 * Signs the data with the hash algorithm of the given name (e.g. SHA256) outside the SDK, e.g. with
 * a key that the app can't hand over; null lets the SDK sign with the private key of the signer options.
 */
internal typealias CustomSigningFunction = (data: ByteArray, hashAlgorithm: String) -> ByteArray?

/** Told why signing failed. */
internal typealias OnFailureCallback = (Exception) -> Unit
