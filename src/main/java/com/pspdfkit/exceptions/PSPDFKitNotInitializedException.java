/*
 * Unchecked SDK exception carrying a message; a catch of PSPDFKitException covers it as well.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

public class PSPDFKitNotInitializedException extends PSPDFKitException {
    public PSPDFKitNotInitializedException(@NonNull String message) {
        super(message);
    }
}
