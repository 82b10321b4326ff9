/*
 * Unchecked exception with a message, outside the PSPDFKitException hierarchy.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

public class InvalidThemeException extends RuntimeException {
    public InvalidThemeException(@NonNull String message) {
        super(message);
    }
}
