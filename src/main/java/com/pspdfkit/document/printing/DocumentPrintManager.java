/*
 * Starts print jobs through the Android PrintManager, handing it a DocumentPrintAdapter built from
 * the document and the print options.
 */
package com.pspdfkit.document.printing;

import android.content.Context;
import android.print.PrintManager;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;

/** Prints documents through the system's print service. */
public final class DocumentPrintManager {
    private static DocumentPrintManager instance;

    private DocumentPrintManager() {
    }

    /**
     * The single instance is created on first use; the synchronized method keeps two threads from
     * each creating one.
     */
    @NonNull
    public static synchronized DocumentPrintManager get() {
        if (instance == null) {
            instance = new DocumentPrintManager();
        }
        return instance;
    }

    /**
     * Starts a print job of the document's pages as the options ask; the system's print dialog takes it from
     * there. The context must be an activity's.
     */
    public void print(@NonNull Context context, @NonNull PdfDocument document, @NonNull PrintOptions printOptions) {
        // The options' document name, when given, names both the job and the written file;
        // otherwise the document's title does.
        final String jobName = printOptions.getDocumentName() != null
            ? printOptions.getDocumentName()
            : PresentationUtils.getDocumentTitle(context, document);
        final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Null attributes leave the initial page size and the other settings to the print dialog.
        printManager.print(jobName, new DocumentPrintAdapter(context, document, printOptions, jobName), null);
    }
}
