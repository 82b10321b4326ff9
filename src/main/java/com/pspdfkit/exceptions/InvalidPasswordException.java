/*
 * Checked exception with a message; as an IOException, it is caught by code that handles failing
 * document reads.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

import java.io.IOException;

/** The document is protected and the password given was missing or wrong. */
public class InvalidPasswordException extends IOException {
    public InvalidPasswordException(@NonNull String message) {
        super(message);
    }
}
