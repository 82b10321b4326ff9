/*
 * Base dialog that reads the current page, the page count and the document name from its fragment
 * arguments. It passes the user's choice and the dialog's dismissal on to a listener.
 * DocumentPrintDialog.show, in the same package, sets both the arguments and the listener, so a
 * subclass only builds its UI and calls accept. The listener is a plain field and is not part of
 * the arguments, so after the activity is recreated it is null until it is set again.
 */
package com.pspdfkit.ui.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.document.printing.PrintOptions;

/**
 * A dialog that asks how a document is printed. Apps may give their own through a
 * {@link DocumentPrintDialogFactory}; {@link DocumentPrintDialog#show} fills in its arguments and listener.
 */
public abstract class BaseDocumentPrintDialog extends AppCompatDialogFragment {
    /** Hears what the user chose. */
    public interface PrintDialogListener {
        void onAccept(@NonNull PrintOptions printOptions);

        void onDismiss();
    }

    /**
     * Package-private keys, so only code in this package, such as DocumentPrintDialog.show, fills
     * them.
     */
    static final String ARG_CURRENT_PAGE = "PSPDFKit.CurrentPage";
    static final String ARG_PAGE_COUNT = "PSPDFKit.PageCount";
    static final String ARG_DOCUMENT_NAME = "PSPDFKit.DocumentName";

    @Nullable private PrintDialogListener listener;

    void setListener(@Nullable PrintDialogListener listener) {
        this.listener = listener;
    }

    protected int getCurrentPage() {
        // requireArguments throws IllegalStateException when no arguments were set; a missing key
        // gives 0.
        return requireArguments().getInt(ARG_CURRENT_PAGE);
    }

    protected int getPageCount() {
        return requireArguments().getInt(ARG_PAGE_COUNT);
    }

    @NonNull
    protected String getDocumentName() {
        // Empty when no name was put in the arguments.
        return requireArguments().getString(ARG_DOCUMENT_NAME, "");
    }

    /** Hands the options to the listener; the dialog is dismissed by its caller. */
    protected void accept(@NonNull PrintOptions printOptions) {
        if (listener != null) {
            listener.onAccept(printOptions);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, including the one that follows the positive button, so
        // onAccept is always followed by onDismiss.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
