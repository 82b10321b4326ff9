/*
 * Base for signers: each carries a display name and an optional private key entry, both fixed at
 * construction, and a subclass picks which constructor to call.
 */
package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.KeyStore;

/** Someone who signs documents, shown by name; digitally with the key of their private key entry. */
public abstract class Signer {
    @NonNull private final String displayName;
    @Nullable private final KeyStore.PrivateKeyEntry privateKeyEntry;

    /**
     * Delegates with a null entry, so getPrivateKeyEntry returns null for such a signer.
     */
    protected Signer(@NonNull String displayName) {
        this(displayName, null);
    }

    protected Signer(@NonNull String displayName, @Nullable KeyStore.PrivateKeyEntry privateKeyEntry) {
        this.displayName = displayName;
        this.privateKeyEntry = privateKeyEntry;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    /** The key and certificate chain that the signer signs a signature field with, or null. */
    @Nullable
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        return privateKeyEntry;
    }
}
