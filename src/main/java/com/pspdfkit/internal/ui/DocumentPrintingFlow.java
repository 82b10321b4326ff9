/*
 * Prints a PDF document from a FragmentActivity, either directly through the print manager when a
 * print options provider supplies options, or through a print dialog whose listener prints on
 * accept. The flow holds the activity only between onAttach and onDetach, and its public actions
 * return without effect while no activity is held. A flag records whether the dialog is open: it
 * is set just before the dialog is shown or restored and cleared when the listener reports accept
 * or dismiss. After the activity is recreated, onAttach connects a new listener to a dialog that
 * is still visible.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.dialog.BaseDocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

public class DocumentPrintingFlow {

    /**
     * Null while detached; performPrint and dismiss check it first.
     */
    @Nullable private FragmentActivity activity;

    @NonNull private final PdfDocument document;
    @Nullable private final DocumentPrintDialogFactory documentPrintDialogFactory;
    @Nullable private final PrintOptionsProvider printOptionsProvider;
    /**
     * Page index handed to the options provider and to the print dialog.
     */
    private final int currentPage;
    @Nullable private final String customDocumentName;

    // When true, the print dialog is currently visible and we need to restore the callback once we
    // are (re)attached to the new activity.
    private boolean isShowingPrintDialog = false;

    public DocumentPrintingFlow(@Nullable FragmentActivity activity, @NonNull PdfDocument document,
            @Nullable DocumentPrintDialogFactory documentPrintDialogFactory,
            @Nullable PrintOptionsProvider printOptionsProvider,
            int currentPage,
            @Nullable String customDocumentName) {
        this.activity = activity;
        this.document = document;
        this.documentPrintDialogFactory = documentPrintDialogFactory;
        this.printOptionsProvider = printOptionsProvider;
        this.currentPage = currentPage;
        this.customDocumentName = customDocumentName;
    }

    @NonNull
    private DocumentPrintDialog.PrintDialogListener getPrintDialogListener(@NonNull FragmentActivity activity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions printOptions) {
                isShowingPrintDialog = false;

                DocumentPrintManager.get().print(activity, document, printOptions);

                // Analytics records the annotation processing mode from the accepted print
                // options.
                Modules.getAnalytics()
                        .event("print")
                        .addString("processing_mode", printOptions.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                isShowingPrintDialog = false;
            }
        };
    }

    public void dismiss() {
        if (activity == null) {
            return;
        }

        DocumentPrintDialog.hide(activity.getSupportFragmentManager());
    }

    public boolean isShowingPrintDialog() {
        return isShowingPrintDialog;
    }

    public void onAttach(@NonNull FragmentActivity activity) {
        // Only the first activity is bound.
        if (this.activity != null) {
            return;
        }

        this.activity = activity;

        // Re-attach the listener to a print dialog that is still visible.
        if (DocumentPrintDialog.isVisible(activity.getSupportFragmentManager())) {
            DocumentPrintDialog.restore(activity.getSupportFragmentManager(), getPrintDialogListener(activity));
            isShowingPrintDialog = true;
        }
    }

    public void onDetach() {
        this.activity = null;
    }

    public void performPrint() {
        if (activity == null) {
            return;
        }

        // The license check runs before either print path, so a missing PDF creation feature
        // throws even when a provider would supply options.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            throw new InvalidPSPDFKitLicenseException("Your current license does not allow creation of new PDF documents. This is mandatory for printing to work!");
        }

        BaseDocumentPrintDialog printDialog = null;

        if (printOptionsProvider != null) {
            final PrintOptions printOptions = printOptionsProvider.createPrintOptions(document, currentPage);
            // Options from the provider print at once with no dialog and leave the showing flag
            // untouched; a null result falls through to the dialog.
            if (printOptions != null) {
                DocumentPrintManager.get().print(activity, document, printOptions);
                return;
            }
            // No PrintOptions provided, fallback to PrintDialog for PrintOptions.
        }

        // Without a factory the dialog stays null and is passed to show as null.
        if (documentPrintDialogFactory != null) {
            printDialog = documentPrintDialogFactory.createDocumentPrintDialog();
        }

        isShowingPrintDialog = true;
        // The dialog gets the page count from the document and, when customDocumentName is null, a
        // title taken from PresentationUtils.
        DocumentPrintDialog.show(printDialog, activity, activity.getSupportFragmentManager(), currentPage, document.getPageCount(),
                customDocumentName == null ? PresentationUtils.getDocumentTitle(activity, document) : customDocumentName,
                getPrintDialogListener(activity));
    }
}
