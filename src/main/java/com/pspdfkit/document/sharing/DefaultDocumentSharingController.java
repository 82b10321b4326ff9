/*
 * Builds the intent that hands a prepared share Uri to another app: a view intent with the Uri as
 * its data, or a send intent with the Uri as its stream. The intent goes straight to a given
 * component or through the system chooser.
 */
package com.pspdfkit.document.sharing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Offers the shared document to the apps that view or receive PDFs, in a chooser, or hands it to the one app given. */
public class DefaultDocumentSharingController extends DocumentSharingController {
    @NonNull private final ShareAction shareAction;
    @Nullable private final ComponentName shareTarget;

    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        this(context, shareAction, null);
    }

    /** Hands the document to the activity of the share target, or offers it in a chooser when there is none. */
    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction, @Nullable ComponentName shareTarget) {
        super(context);
        this.shareAction = shareAction;
        this.shareTarget = shareTarget;
    }

    @Override
    protected void onDocumentPrepared(@NonNull Uri shareUri) {
        final Intent intent;
        // Only VIEW uses ACTION_VIEW; every other share action sends the document.
        if (shareAction == ShareAction.VIEW) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(shareUri, DocumentSharingManager.MIME_TYPE);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType(DocumentSharingManager.MIME_TYPE).putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        // The read grant lets the receiving app open the content Uri served by
        // DocumentSharingProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An explicit component skips the chooser; Intent.createChooser with a null title uses the
        // system's default title.
        getContext().startActivity(shareTarget != null ? intent.setComponent(shareTarget) : Intent.createChooser(intent, null));
    }
}
