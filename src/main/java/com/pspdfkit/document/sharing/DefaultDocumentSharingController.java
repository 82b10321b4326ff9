package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Offers the shared document to the apps that view or receive PDFs, in a chooser. */
public class DefaultDocumentSharingController extends DocumentSharingController {
    @NonNull private final ShareAction shareAction;

    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        super(context);
        this.shareAction = shareAction;
    }

    @Override
    protected void onDocumentPrepared(@NonNull Uri shareUri) {
        final Intent intent;
        if (shareAction == ShareAction.VIEW) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(shareUri, DocumentSharingManager.MIME_TYPE);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType(DocumentSharingManager.MIME_TYPE).putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, null));
    }
}
