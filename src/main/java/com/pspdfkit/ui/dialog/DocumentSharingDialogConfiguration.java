/*
 * Holds what the sharing dialog needs, fixed once its Builder builds it.
 * DocumentSharingDialog.show reads the package-private fields and copies them into the dialog's
 * arguments. By default the builder gives the share title and button, the document's title as the
 * first file name, and the current page as the first choice. setSavingFlow switches both texts
 * together. The page count is read from the document at build time.
 */
package com.pspdfkit.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;

/** What the sharing dialog shows: its title and button, the document's pages and the file's first name. */
public final class DocumentSharingDialogConfiguration {
    @NonNull final String title;
    @NonNull final String positiveButtonText;
    final int currentPage;
    final int pageCount;
    @NonNull final String initialDocumentName;
    final boolean initialPagesAllPages;

    private DocumentSharingDialogConfiguration(@NonNull Builder builder) {
        title = builder.title;
        positiveButtonText = builder.positiveButtonText;
        currentPage = builder.currentPage;
        // Read once when the configuration is built, so later changes to the document do not show
        // up in it.
        pageCount = builder.document.getPageCount();
        initialDocumentName = builder.initialDocumentName;
        initialPagesAllPages = builder.initialPagesAllPages;
    }

    public static final class Builder {
        @NonNull private final PdfDocument document;
        private final int currentPage;
        @NonNull private String title;
        @NonNull private String positiveButtonText;
        @NonNull private String initialDocumentName;
        private boolean initialPagesAllPages = false;

        /** A dialog that shares the document, the current page chosen at first, named after the document's title. */
        public Builder(@NonNull Context context, @NonNull ShareAction shareAction, @NonNull PdfDocument document, int currentPage) {
            // The context is only used to look up texts and is not kept, so setSavingFlow asks for
            // it again.
            this.document = document;
            this.currentPage = currentPage;
            title = LocalizationUtils.getString(context, R.string.pspdf__share);
            positiveButtonText = LocalizationUtils.getString(context, R.string.pspdf__share);
            // The document's title is the first file name unless initialDocumentName replaces it.
            initialDocumentName = PresentationUtils.getDocumentTitle(context, document);
        }

        @NonNull
        public Builder initialDocumentName(@NonNull String initialDocumentName) {
            this.initialDocumentName = initialDocumentName;
            return this;
        }

        /** Whether the dialog saves a copy ("Save as") rather than shares the document. */
        @NonNull
        public Builder setSavingFlow(boolean savingFlow, @NonNull Context context) {
            // The title and the button text are both set on every call, so passing false brings
            // back the share texts, and the last call wins.
            title = LocalizationUtils.getString(context, savingFlow ? R.string.pspdf__save_as : R.string.pspdf__share);
            positiveButtonText = LocalizationUtils.getString(context, savingFlow ? R.string.pspdf__save : R.string.pspdf__share);
            return this;
        }

        /** Whether all pages are chosen at first, rather than the current page. */
        @NonNull
        public Builder setInitialPagesSpinnerAllPages(boolean allPages) {
            // Defaults to false, so the dialog opens with the current page chosen.
            initialPagesAllPages = allPages;
            return this;
        }

        @NonNull
        public DocumentSharingDialogConfiguration build() {
            // Each call makes a separate snapshot of the builder's current values.
            return new DocumentSharingDialogConfiguration(this);
        }
    }
}
