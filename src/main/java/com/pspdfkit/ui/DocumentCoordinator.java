package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The documents of a {@link PdfUi}, of which one is shown. */
public interface DocumentCoordinator {
    /** Replaces the documents by this one, and shows it. */
    void setDocument(@NonNull DocumentDescriptor documentDescriptor);

    /** Adds the document, not shown yet; false when it is there already. */
    boolean addDocument(@NonNull DocumentDescriptor documentDescriptor);

    /** Shows one of the documents; false when it isn't one of them. */
    boolean setVisibleDocument(@NonNull DocumentDescriptor documentDescriptor);

    /** The document shown, or null when there is none. */
    @Nullable
    DocumentDescriptor getVisibleDocument();
}
