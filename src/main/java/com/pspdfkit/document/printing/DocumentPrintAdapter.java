/*
 * Supplies the Android print framework with a PDF of the pages chosen for printing. The page list
 * comes from the print options, or is every page when they name none. onLayout reports how many
 * pages that is. onWrite maps the dialog's selected positions back to document page indexes and
 * has the processor write a temporary copy without the other pages, with annotations handled as
 * the options say. It then copies that file to the print service's file descriptor. The write runs
 * on an I/O thread and reports back on the main thread.
 */
package com.pspdfkit.document.printing;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives the print service the pages to print as a PDF: the options' pages (all by default), of which the
 * print dialog may choose some, with the annotations drawn in or left out as the options say.
 */
final class DocumentPrintAdapter extends PrintDocumentAdapter {
    private static final String LOG_TAG = "PSPDFKit.Printing";

    @NonNull private final Context context;
    @NonNull private final PdfDocument document;
    @NonNull private final PrintOptions printOptions;
    @NonNull private final String jobName;

    DocumentPrintAdapter(@NonNull Context context, @NonNull PdfDocument document, @NonNull PrintOptions printOptions, @NonNull String jobName) {
        // The application context is kept, so the adapter holds no activity.
        this.context = context.getApplicationContext();
        this.document = document;
        this.printOptions = printOptions;
        this.jobName = jobName;
    }

    /** The indexes of the document's pages that the options print, in order. */
    @NonNull
    private List<Integer> printedPages() {
        final List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < document.getPageCount(); i++) {
            // A null page set means every page; indexes in the set that lie outside the document
            // are never added.
            if (printOptions.getPages() == null || printOptions.getPages().contains(i)) pages.add(i);
        }
        return pages;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The page count is that of the printed pages, not of the whole document, so the dialog's
        // page selection counts positions in that list.
        final PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName + ".pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(printedPages().size())
            .build();
        // The second argument tells the framework whether the layout changed; here that is
        // whenever the new attributes differ from the old ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The ranges count the printed pages, not the document's.
        final List<Integer> printedPages = printedPages();
        // Every page starts out removed, and only the selected ones are taken back out of the set.
        // For example, in an 8-page document with printed pages [2, 5, 7] and one range from 1 to
        // 2, positions 1 and 2 keep pages 5 and 7, so pages 0, 1, 2, 3, 4 and 6 are removed.
        final Set<Integer> removedPages = new HashSet<>();
        for (int i = 0; i < document.getPageCount(); i++) removedPages.add(i);
        for (int position = 0; position < printedPages.size(); position++) {
            for (PageRange range : pages) {
                if (position >= range.getStart() && position <= range.getEnd()) removedPages.remove(printedPages.get(position));
            }
        }
        final PdfProcessorTask task = PdfProcessorTask.fromDocument(document)
            .changeAllAnnotations(printOptions.getAnnotationProcessingMode())
            .removePages(removedPages);
        Completable.fromAction(() -> {
                // The copy goes to a fresh temporary file in the cache, which the finally block
                // deletes whether or not writing succeeded.
                final File file = File.createTempFile("print", ".pdf", context.getCacheDir());
                try {
                    PdfProcessor.processDocument(task, file);
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        final byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns no more bytes.
                        for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
                    }
                } finally {
                    file.delete();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                // A cancellation that arrived during the write is reported once the write is done.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    callback.onWriteFinished(pages);
                }
            }, throwable -> {
                PdfLog.e(LOG_TAG, throwable, "The document could not be written for printing.");
                // The failure's message, which may be null, is passed on to the print framework.
                callback.onWriteFailed(throwable.getMessage());
            });
    }
}
