/*
 * Instant failure of a download, carrying an error code and an optional cause through
 * InstantException.
 */
package com.pspdfkit.instant.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A document of an Instant server could not be downloaded. */
public class InstantDownloadException extends InstantException {
    public InstantDownloadException(@NonNull InstantErrorCode errorCode, @NonNull String message, @Nullable Throwable cause) {
        super(errorCode, message, cause);
    }

    /** A failure that has no more specific code ({@link InstantErrorCode#UNKNOWN}). */
    public InstantDownloadException(@NonNull String message) {
        // Fills in UNKNOWN and no cause, so getErrorCode never returns null for an exception built
        // this way.
        this(InstantErrorCode.UNKNOWN, message, null);
    }
}
