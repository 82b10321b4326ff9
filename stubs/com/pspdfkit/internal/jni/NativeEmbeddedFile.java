// Stand-in for the native PDF engine, which can't be had: a file embedded in the document, as
// NativeDocument reads it with Apache PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NativeEmbeddedFile {
    @NonNull private final NativeDocument document;
    @NonNull private final String fileName;
    private final long fileSize;
    @Nullable private final PDEmbeddedFile file;

    NativeEmbeddedFile(@NonNull NativeDocument document, @NonNull String fileName, long fileSize, @Nullable PDEmbeddedFile file) {
        this.document = document;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.file = file;
    }

    /** Writes the file's contents, decoded, to the stream; nothing when the file spec holds no file. */
    public void writeTo(@NonNull OutputStream output) throws IOException {
        if (file == null) return;
        synchronized (document) {
            try (InputStream input = file.createInputStream()) {
                input.transferTo(output);
            }
        }
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    /** The size in bytes from the file's parameters, or -1 when they don't give it. */
    public long getFileSize() {
        return fileSize;
    }
}
