/*
 * Base dialog that reads its title, button text, current page, page count, first file name and
 * first page choice from its fragment arguments. It passes the user's choice and the dialog's
 * dismissal on to a listener. DocumentSharingDialog.show, in the same package, fills the arguments
 * from a DocumentSharingDialogConfiguration and sets the listener, so a subclass only builds its
 * UI and calls accept. The listener is a plain field, so after the activity is recreated it is
 * null until it is set again.
 */
package com.pspdfkit.ui.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.document.sharing.SharingOptions;

/**
 * A dialog that asks how a document is shared or saved. Apps may give their own through a
 * {@link DocumentSharingDialogFactory}; {@link DocumentSharingDialog#show} fills in its arguments and listener.
 */
public abstract class BaseDocumentSharingDialog extends AppCompatDialogFragment {
    /** Hears what the user chose. */
    public interface SharingDialogListener {
        void onAccept(@NonNull SharingOptions sharingOptions);

        void onDismiss();
    }

    /**
     * Package-private keys, so only code in this package, such as DocumentSharingDialog.show,
     * fills them.
     */
    static final String ARG_TITLE = "PSPDFKit.Title";
    static final String ARG_POSITIVE_BUTTON_TEXT = "PSPDFKit.PositiveButtonText";
    static final String ARG_CURRENT_PAGE = "PSPDFKit.CurrentPage";
    static final String ARG_PAGE_COUNT = "PSPDFKit.PageCount";
    static final String ARG_DOCUMENT_NAME = "PSPDFKit.DocumentName";
    static final String ARG_ALL_PAGES = "PSPDFKit.AllPages";

    @Nullable private SharingDialogListener listener;

    void setListener(@Nullable SharingDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected String getTitle() {
        // Empty when no title was put in the arguments.
        return requireArguments().getString(ARG_TITLE, "");
    }

    @NonNull
    protected String getPositiveButtonText() {
        return requireArguments().getString(ARG_POSITIVE_BUTTON_TEXT, "");
    }

    protected int getCurrentPage() {
        // A zero-based page index; a missing key gives 0, which is the first page.
        return requireArguments().getInt(ARG_CURRENT_PAGE);
    }

    protected int getPageCount() {
        return requireArguments().getInt(ARG_PAGE_COUNT);
    }

    @NonNull
    protected String getInitialDocumentName() {
        return requireArguments().getString(ARG_DOCUMENT_NAME, "");
    }

    /** Whether all pages are chosen at first, rather than the current page. */
    protected boolean isInitialPagesAllPages() {
        // A missing key gives false, so the current page is chosen at first.
        return requireArguments().getBoolean(ARG_ALL_PAGES);
    }

    /** Hands the options to the listener; the dialog is dismissed by its caller. */
    protected void accept(@NonNull SharingOptions sharingOptions) {
        // With no listener set, the chosen options are dropped.
        if (listener != null) {
            listener.onAccept(sharingOptions);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after every dismissal, including the one that follows the positive button, so the
        // listener hears onAccept and then onDismiss.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
