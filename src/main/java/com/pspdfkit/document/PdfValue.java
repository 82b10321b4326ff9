/*
 * Wraps one metadata value as its string and can't be changed once made.
 */
package com.pspdfkit.document;

import androidx.annotation.NonNull;

/** The value of an entry of the document's metadata: a text string. */
public final class PdfValue {
    @NonNull private final String string;

    public PdfValue(@NonNull String string) {
        this.string = string;
    }

    @NonNull
    public String getString() {
        return string;
    }
}
