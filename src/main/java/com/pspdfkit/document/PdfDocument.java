package com.pspdfkit.document;

import androidx.annotation.NonNull;

/** A loaded PDF document. */
public interface PdfDocument {

    /** A string identifying this document and its sources. */
    @NonNull
    String getUid();

    int getPageCount();

    /** Whether the document's permissions grant the given permission. */
    boolean hasPermission(@NonNull DocumentPermissions permission);
}
