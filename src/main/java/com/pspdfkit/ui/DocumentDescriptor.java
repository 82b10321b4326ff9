/*
 * Describes a document for a PdfUi as a DocumentSource plus whether it is an image, made only
 * through the three factories. A PDF from a URI carries an optional password, a loaded PdfDocument
 * contributes its own source, and an image is flagged so it is shown as a single page.
 */
package com.pspdfkit.ui;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;

/** A document of a {@link PdfUi}: where it is read from. */
public final class DocumentDescriptor {
    @NonNull private final DocumentSource documentSource;
    private final boolean imageDocument;

    private DocumentDescriptor(@NonNull DocumentSource documentSource) {
        // Every PDF factory goes through here, so imageDocument is false for them.
        this(documentSource, false);
    }

    private DocumentDescriptor(@NonNull DocumentSource documentSource, boolean imageDocument) {
        this.documentSource = documentSource;
        this.imageDocument = imageDocument;
    }

    /** The document, read again from its source when it is shown. */
    @NonNull
    public static DocumentDescriptor fromDocument(@NonNull PdfDocument document) {
        return new DocumentDescriptor(document.getDocumentSource());
    }

    /** The PDF at the Uri, opened with the password (null for none). */
    @NonNull
    public static DocumentDescriptor fromUri(@NonNull Uri uri, @Nullable String password) {
        return new DocumentDescriptor(new DocumentSource(uri, password));
    }

    /** The image (JPEG or PNG) at the Uri, as a document of one page. */
    @NonNull
    public static DocumentDescriptor fromImageUri(@NonNull Uri imageUri) {
        // Image sources use the one-argument DocumentSource, so no password is given, and are
        // flagged true.
        return new DocumentDescriptor(new DocumentSource(imageUri), true);
    }

    /** Whether the document is an image, shown as a document of one page. */
    public boolean isImageDocument() {
        return imageDocument;
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }
}
