package com.pspdfkit.document.printing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

/** Gives the options to print a document with, instead of asking the user for them. */
public interface PrintOptionsProvider {
    /** The options to print the document with, the page shown being {@code currentPage}; null to ask the user. */
    @Nullable
    PrintOptions createPrintOptions(@NonNull PdfDocument document, int currentPage);
}
