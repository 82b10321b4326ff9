// Stand-in for the native PDF engine, which can't be had: the public key of a certificate.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

public final class NativePublicKey {
    @NonNull private final PublicKey key;

    NativePublicKey(@NonNull PublicKey key) {
        this.key = key;
    }

    /** The key's algorithm, e.g. RSA or EC. */
    @NonNull
    public String publicKeyScheme() {
        return key.getAlgorithm();
    }

    /** The key's length in bits, or 0 when it isn't known. */
    public int keyLength() {
        if (key instanceof RSAPublicKey) return ((RSAPublicKey) key).getModulus().bitLength();
        if (key instanceof ECPublicKey) return ((ECPublicKey) key).getParams().getOrder().bitLength();
        return 0;
    }
}
