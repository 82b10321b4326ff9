/*
 * Declares what a document screen offers: reading and setting the shown page, and reaching the
 * coordinator that picks the visible document.
 */
package com.pspdfkit.ui;

import androidx.annotation.NonNull;

/** A screen that shows documents in a {@link PdfFragment}: a {@link PdfActivity} or a {@link PdfUiFragment}. */
public interface PdfUi {
    /** The index of the page shown; 0 while no document is shown. */
    int getPageIndex();

    void setPageIndex(int pageIndex);

    /** The documents of the screen and which of them is shown. */
    @NonNull
    DocumentCoordinator getDocumentCoordinator();
}
