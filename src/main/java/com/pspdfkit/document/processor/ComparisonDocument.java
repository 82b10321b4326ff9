/*
 * Value holder pairing a document source and a page index with the colour that page's lines are
 * drawn in when compared; the values are kept exactly as passed, without checks.
 */
package com.pspdfkit.document.processor;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

/** A page of a document to compare, with the colour its lines are drawn in. */
public final class ComparisonDocument {
    @NonNull private final DocumentSource documentSource;
    private final int pageIndex;
    @ColorInt private final int lineColor;

    public ComparisonDocument(@NonNull DocumentSource documentSource, int pageIndex, @ColorInt int lineColor) {
        this.documentSource = documentSource;
        this.pageIndex = pageIndex;
        this.lineColor = lineColor;
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @ColorInt
    public int getLineColor() {
        return lineColor;
    }
}
