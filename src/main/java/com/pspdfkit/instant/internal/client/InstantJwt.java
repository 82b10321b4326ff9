/*
 * Holds the raw token string unchanged; getNativeJwt returns that exact string, with no parsing or
 * checks.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

/** A JSON Web Token that gives access to a layer of a document on an Instant server. */
public final class InstantJwt {
    @NonNull private final String rawValue;

    public InstantJwt(@NonNull String rawValue) {
        this.rawValue = rawValue;
    }

    /** The token as the engine takes it. */
    @NonNull
    public String getNativeJwt() {
        return rawValue;
    }
}
