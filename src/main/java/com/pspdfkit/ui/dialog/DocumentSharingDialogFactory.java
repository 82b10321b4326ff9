package com.pspdfkit.ui.dialog;

import androidx.annotation.Nullable;

/** Makes the dialog that asks how a document is shared or saved. */
public interface DocumentSharingDialogFactory {
    /** The dialog to show; null for the default {@link DocumentSharingDialog}. */
    @Nullable
    BaseDocumentSharingDialog createDocumentSharingDialog();
}
