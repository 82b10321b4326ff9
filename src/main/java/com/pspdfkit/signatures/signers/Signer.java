package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;

/** Someone who signs documents, shown by name. */
public abstract class Signer {
    @NonNull private final String displayName;

    protected Signer(@NonNull String displayName) {
        this.displayName = displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
