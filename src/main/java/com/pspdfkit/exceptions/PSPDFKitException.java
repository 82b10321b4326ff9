/*
 * Unchecked base exception that takes only a message; the SDK's other exceptions here extend it.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

/** Base of the SDK's own runtime exceptions. */
public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException(@NonNull String message) {
        super(message);
    }
}
