/*
 * Instant runtime failure with an error code beside the message.
 */
package com.pspdfkit.instant.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFKitException;

/** A failure of Instant, with its error code. */
public class InstantException extends PSPDFKitException {
    @NonNull private final InstantErrorCode errorCode;

    public InstantException(@NonNull InstantErrorCode errorCode, @NonNull String message, @Nullable Throwable cause) {
        super(message);
        this.errorCode = errorCode;
        // The base constructor takes only a message, so the cause is added with initCause.
        // Skipping null leaves the cause unset, so a later initCause call still works.
        if (cause != null) initCause(cause);
    }

    @NonNull
    public InstantErrorCode getErrorCode() {
        return errorCode;
    }
}
