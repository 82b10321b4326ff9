package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands a shared document to another app once {@link DocumentSharingManager} has written it. It follows
 * its activity: while detached, a document that is ready waits until the next activity is attached.
 */
public abstract class DocumentSharingController {
    @Nullable private Context context;
    /** The application's context, kept while detached for writing the shared copy. */
    @NonNull final Context applicationContext;
    @Nullable private Uri pendingShareUri;

    protected DocumentSharingController(@NonNull Context context) {
        this.context = context;
        this.applicationContext = context.getApplicationContext();
    }

    /** The attached context, or null while detached. */
    @Nullable
    public Context getContext() {
        return context;
    }

    public void onAttach(@NonNull Context context) {
        this.context = context;
        if (pendingShareUri != null) {
            final Uri shareUri = pendingShareUri;
            pendingShareUri = null;
            onDocumentPrepared(shareUri);
        }
    }

    public void onDetach() {
        context = null;
    }

    void documentPrepared(@NonNull Uri shareUri) {
        if (context == null) {
            pendingShareUri = shareUri;
        } else {
            onDocumentPrepared(shareUri);
        }
    }

    /** The document is written and can be read at the Uri; called while a context is attached. */
    protected abstract void onDocumentPrepared(@NonNull Uri shareUri);
}
