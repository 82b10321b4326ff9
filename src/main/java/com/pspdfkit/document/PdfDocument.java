/*
 * Describes what callers can ask of an open document: page count, page size and rotation,
 * permissions and metadata. It also gives the providers for annotations, forms, bookmarks and
 * embedded files. Page binding is the one setting here that can be changed, and only a later save
 * writes it out.
 */
package com.pspdfkit.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProvider;
import com.pspdfkit.utils.Size;

/** A loaded PDF document. */
public interface PdfDocument {

    /** A string identifying this document's data. */
    @NonNull
    String getUid();

    int getPageCount();

    /** The size of the page as shown (rotated), in PDF points. */
    @NonNull
    Size getPageSize(int pageIndex);

    /** The page's rotation, 0, 90, 180 or 270 degrees clockwise. */
    int getPageRotation(int pageIndex);

    /** Whether the document's permissions grant the given permission. */
    boolean hasPermission(@NonNull DocumentPermissions permission);

    /** The title from the document's metadata, or null. */
    @Nullable
    String getTitle();

    /**
     * The source the document was opened from, which holds its provider, URI and password.
     */
    @NonNull
    DocumentSource getDocumentSource();

    @NonNull
    AnnotationProvider getAnnotationProvider();

    @NonNull
    FormProvider getFormProvider();

    @NonNull
    BookmarkProvider getBookmarkProvider();

    @NonNull
    EmbeddedFilesProvider getEmbeddedFilesProvider();

    /** The edge at which the pages are bound, from the document's viewer preferences. */
    @NonNull
    PageBinding getPageBinding();

    /** Sets the binding in the document's viewer preferences; it is written when the document is saved. */
    void setPageBinding(@NonNull PageBinding pageBinding);
}
