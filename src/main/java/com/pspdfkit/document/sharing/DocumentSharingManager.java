package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Shares documents with other apps: writes the shared copy into the app's cache, where
 * {@link DocumentSharingProvider} gives other apps access to it, then hands it to a controller.
 */
public final class DocumentSharingManager {
    static final String MIME_TYPE = "application/pdf";
    private static final String LOG_TAG = "PSPDFKit.Sharing";

    private DocumentSharingManager() {
    }

    /** Shares the document with an app that the user picks, and returns the controller that follows the activity. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull Context context, @NonNull PdfDocument document,
                                                          @NonNull ShareAction shareAction, @NonNull SharingOptions sharingOptions) {
        final DocumentSharingController controller = new DefaultDocumentSharingController(context, shareAction);
        shareDocument(controller, document, sharingOptions);
        return controller;
    }

    /**
     * Writes the shared copy of the document off the main thread and gives its Uri to the controller. A copy
     * of all pages with their annotations kept is the document's data as it is; any other goes through
     * {@link PdfProcessor}.
     */
    public static void shareDocument(@NonNull DocumentSharingController controller, @NonNull PdfDocument document,
                                     @NonNull SharingOptions sharingOptions) {
        final Context context = controller.applicationContext;
        final String name = sharingOptions.getDocumentName() != null
            ? sharingOptions.getDocumentName()
            : PresentationUtils.getDocumentTitle(context, document);
        Single.fromCallable(() -> writeSharedCopy(context, document, sharingOptions, name))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(controller::documentPrepared, throwable -> PdfLog.e(LOG_TAG, throwable, "The document could not be shared."));
    }

    @NonNull
    private static Uri writeSharedCopy(@NonNull Context context, @NonNull PdfDocument document, @NonNull SharingOptions options,
                                       @NonNull String name) throws IOException {
        final File directory = DocumentSharingProvider.getSharingDirectory(context);
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Can't make " + directory);
        final File file = new File(directory, name.replaceAll("[\\\\/:*?\"<>|]", "_") + (name.toLowerCase().endsWith(".pdf") ? "" : ".pdf"));
        if (options.getAnnotationProcessingMode() == PdfProcessorTask.AnnotationProcessingMode.KEEP && options.getPages() == null
            && document.getDocumentSource().getDataProvider().getSize() != DataProvider.SIZE_UNKNOWN) {
            final DataProviderShim data = new DataProviderShim(document.getDocumentSource().getDataProvider());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data.read(data.getSize(), 0));
            }
        } else {
            final Set<Integer> removedPages = new HashSet<>();
            for (int i = 0; i < document.getPageCount(); i++) {
                if (options.getPages() != null && !options.getPages().contains(i)) removedPages.add(i);
            }
            PdfProcessor.processDocument(PdfProcessorTask.fromDocument(document)
                .changeAllAnnotations(options.getAnnotationProcessingMode())
                .removePages(removedPages), file);
        }
        return DocumentSharingProvider.getUriForFile(context, file);
    }
}
