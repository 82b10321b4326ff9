// Stand-in for the native PDF engine, which can't be had: hash algorithms, named as the JCA names them
// in signature algorithms (e.g. SHA256withRSA).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public enum NativeHashAlgorithm {
    MD5("MD5", "1.2.840.113549.2.5"),
    SHA1("SHA-1", "1.3.14.3.2.26"),
    SHA224("SHA-224", "2.16.840.1.101.3.4.2.4"),
    SHA256("SHA-256", "2.16.840.1.101.3.4.2.1"),
    SHA384("SHA-384", "2.16.840.1.101.3.4.2.2"),
    SHA512("SHA-512", "2.16.840.1.101.3.4.2.3");

    /** The JCA name of the digest. */
    @NonNull final String digestName;
    @NonNull final String oid;

    NativeHashAlgorithm(@NonNull String digestName, @NonNull String oid) {
        this.digestName = digestName;
        this.oid = oid;
    }
}
