/*
 * Gives a new native key store object on every conversion call.
 */
package com.pspdfkit.signatures

import com.pspdfkit.internal.jni.NativeKeyStore

/** The certificates trusted when signing with long-term validation. */
object TrustedKeyStore {
    internal fun toNativeKeystore(): NativeKeyStore = NativeKeyStore()
}
