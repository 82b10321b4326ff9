package com.pspdfkit.ui.dialog;

import androidx.annotation.Nullable;

/** Makes the dialog that asks how a document is printed. */
public interface DocumentPrintDialogFactory {
    /** The dialog to show; null for the default {@link DocumentPrintDialog}. */
    @Nullable
    BaseDocumentPrintDialog createDocumentPrintDialog();
}
