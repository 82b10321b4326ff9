/*
 * Carries the choices for one save. Whether to append changes is fixed at construction; whether to
 * apply redactions can be changed later.
 */
package com.pspdfkit.document;

/** How a document is saved. */
public final class DocumentSaveOptions {
    private final boolean incremental;
    /**
     * Starts false, so redactions stay as annotations unless setApplyRedactions(true) is called
     * before the save.
     */
    private boolean applyRedactions = false;

    /**
     * @param incremental Whether the changes are appended to the file, keeping its earlier content; the
     *                    engine's stand-in always writes the file whole.
     */
    public DocumentSaveOptions(boolean incremental) {
        this.incremental = incremental;
    }

    public boolean isIncremental() {
        return incremental;
    }

    /** Whether the redaction annotations are applied: the content under them removed, they themselves too. */
    public boolean isApplyRedactions() {
        return applyRedactions;
    }

    public void setApplyRedactions(boolean applyRedactions) {
        this.applyRedactions = applyRedactions;
    }
}
