/*
 * Copies a document's embedded file into the sharing directory and returns a content Uri for the
 * copy. All of the work sits inside a deferred Single, so no directory or file is touched until
 * something subscribes, and any exception thrown reaches the subscriber as an error.
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.files.EmbeddedFile;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Prepares files of documents for opening by the SDK or by other apps. */
public final class DocumentSharingProviderProcessor {
    private DocumentSharingProviderProcessor() {
    }

    /**
     * Writes a copy of the embedded file to the app's cache when subscribed to; emits the content Uri through which
     * {@link DocumentSharingProvider} gives the copy to other apps.
     */
    @NonNull
    public static Single<Uri> prepareEmbeddedFileForSharing(@NonNull Context context, @NonNull EmbeddedFile embeddedFile) {
        return Single.fromCallable(() -> {
            final File directory = DocumentSharingProvider.getSharingDirectory(context);
            // An existing directory is used as it is. Otherwise mkdirs must succeed, and if it
            // fails the IOException ends the Single with an error before any file is opened.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Could not make the directory for shared files.");
            }
            // Only the name of the file is kept, so a name with folders can't leave the directory.
            final File file = new File(directory, new File(embeddedFile.getFileName()).getName());
            // FileOutputStream replaces a file of the same name left by an earlier share, and
            // try-with-resources closes the stream even when writeToStream throws.
            try (OutputStream output = new FileOutputStream(file)) {
                embeddedFile.writeToStream(output);
            }
            return DocumentSharingProvider.getUriForFile(context, file);
        });
    }
}
