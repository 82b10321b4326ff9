/*
 * Holds the settings a print job uses: the job name, how annotations are handled and which page
 * indexes print. DocumentPrintAdapter reads them both to count the pages and to write them.
 */
package com.pspdfkit.document.printing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.processor.PdfProcessorTask;

import java.util.Set;

/** What is printed of a document: its name for the print job, its annotations, its pages. */
public final class PrintOptions {
    @Nullable private final String documentName;
    /**
     * Passed straight to PdfProcessorTask.changeAllAnnotations when the pages are written.
     */
    @NonNull private final PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    /**
     * The set is stored as given, without a copy, so changing it afterwards changes what is
     * printed; null means all pages.
     */
    @Nullable private final Set<Integer> pages;

    /**
     * @param documentName The print job's name; null for the document's title.
     * @param annotationProcessingMode Whether the annotations are printed ({@code FLATTEN}) or left out ({@code DELETE}).
     * @param pages The indexes of the pages printed; null for all pages.
     */
    public PrintOptions(@Nullable String documentName, @NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode,
                        @Nullable Set<Integer> pages) {
        this.documentName = documentName;
        this.annotationProcessingMode = annotationProcessingMode;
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
