/*
 * Pair of counts reporting processor progress: the pages processed so far out of the total.
 */
package com.pspdfkit.document.processor;

/** How far {@link PdfProcessor} has got with a document. */
public final class ProcessorProgress {
    private final int pagesProcessed;
    private final int totalPages;

    public ProcessorProgress(int pagesProcessed, int totalPages) {
        this.pagesProcessed = pagesProcessed;
        this.totalPages = totalPages;
    }

    public int getPagesProcessed() {
        return pagesProcessed;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
