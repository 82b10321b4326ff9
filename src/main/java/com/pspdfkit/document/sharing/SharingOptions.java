/*
 * Holds the fixed choices for one share of a document: the output file name, how annotations are
 * processed and which pages go in. The two short constructors fill the other values with defaults
 * by calling the full one, so the normalising of names happens in that one place.
 */
package com.pspdfkit.document.sharing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.processor.PdfProcessorTask;

import java.util.Set;

/** What is shared of a document: its file name, its annotations, its pages. */
public class SharingOptions {
    /**
     * Null means the document's title is used. It is never the empty string, because the
     * constructor turns "" into null.
     */
    @Nullable private final String documentName;
    @NonNull private final PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    /**
     * Null means every page; otherwise the set holds page indexes.
     */
    @Nullable private final Set<Integer> pages;

    /** All pages with their annotations, in a file of the name (the document's title when empty). */
    public SharingOptions(@NonNull String documentName) {
        // Keeps annotations and shares all pages. An empty name still becomes null in the full
        // constructor.
        this(documentName, PdfProcessorTask.AnnotationProcessingMode.KEEP, null);
    }

    /** All pages, with the annotations processed as the mode says, in a file named after the document's title. */
    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode) {
        this(null, annotationProcessingMode, null);
    }

    /**
     * @param documentName The shared file's name; null or empty for the document's title.
     * @param pages The indexes of the pages shared; null for all pages.
     */
    public SharingOptions(@Nullable String documentName, @NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode,
                          @Nullable Set<Integer> pages) {
        // Callers then test only for null: both null and "" come back from getDocumentName as
        // null.
        this.documentName = TextUtils.isEmpty(documentName) ? null : documentName;
        this.annotationProcessingMode = annotationProcessingMode;
        // The set is stored by reference, so getPages returns the caller's own set object.
        this.pages = pages;
    }

    @Nullable
    public String getDocumentName() {
        return documentName;
    }

    @NonNull
    public PdfProcessorTask.AnnotationProcessingMode getAnnotationProcessingMode() {
        return annotationProcessingMode;
    }

    @Nullable
    public Set<Integer> getPages() {
        return pages;
    }
}
