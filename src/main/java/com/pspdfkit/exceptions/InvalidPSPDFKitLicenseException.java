/*
 * Unchecked SDK exception with a message; catching PSPDFKitException also catches it.
 */
package com.pspdfkit.exceptions;

import androidx.annotation.NonNull;

public class InvalidPSPDFKitLicenseException extends PSPDFKitException {
    public InvalidPSPDFKitLicenseException(@NonNull String message) {
        super(message);
    }
}
