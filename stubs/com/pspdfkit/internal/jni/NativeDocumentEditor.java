// Stand-in for the native PDF engine, which can't be had: the engine's editor of a document's pages.
// The stand-in edits nothing: its pages are the document's, rendered through PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.Collections;

public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;

    private NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeDocumentEditor create(@NonNull NativeDocument document) {
        return new NativeDocumentEditor(document);
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    /** The size of the page as shown (rotated), in PDF points. */
    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        float[] size = document.getPageSize(pageIndex);
        return new Size(size[0], size[1]);
    }

    /** Renders the page into the whole bitmap. */
    public void renderPage(int pageIndex, @NonNull Bitmap bitmap) throws IOException {
        document.renderPage(pageIndex, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Collections.emptyList());
    }
}
