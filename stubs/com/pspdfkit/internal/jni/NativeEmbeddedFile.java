// Stand-in for the native PDF engine, which can't be had: a file embedded in the document, as
// NativeDocument reads it with Apache PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeEmbeddedFile {
    @NonNull private final String fileName;
    private final long fileSize;

    NativeEmbeddedFile(@NonNull String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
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
