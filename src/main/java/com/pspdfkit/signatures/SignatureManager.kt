/*
 * Keeps signers in one shared registry by identifier, in registration order; getSigners returns a
 * copy.
 */
package com.pspdfkit.signatures

import com.pspdfkit.signatures.signers.Signer

/** The signers that the app registered, by identifier. */
object SignatureManager {
    private val signers = LinkedHashMap<String, Signer>()

    @JvmStatic
    fun addSigner(identifier: String, signer: Signer) {
        // A second signer under the same identifier replaces the earlier one.
        signers[identifier] = signer
    }

    @JvmStatic
    fun getSigners(): Map<String, Signer> = signers.toMap()
}
