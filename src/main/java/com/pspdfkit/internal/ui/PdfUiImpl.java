package com.pspdfkit.internal.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfUiFragment;

/**
 * Prints and saves a copy of the document that a {@link PdfUiFragment} shows. It outlives the fragment's
 * activity: each new activity is attached to the flows still going, so their dialogs keep reporting.
 */
public class PdfUiImpl {
    @Nullable private PdfUiFragment fragment;
    @Nullable private DocumentPrintingFlow printingFlow;
    @Nullable private DocumentSavingFlow savingFlow;

    public void onAttach(@NonNull PdfUiFragment fragment) {
        this.fragment = fragment;
        final FragmentActivity activity = fragment.requireActivity();
        if (printingFlow != null) printingFlow.onAttach(activity);
        if (savingFlow != null) savingFlow.onAttach(activity);
    }

    public void onDetach() {
        fragment = null;
        if (printingFlow != null) printingFlow.onDetach();
        if (savingFlow != null) savingFlow.onDetach();
    }

    /** Asks how the document is printed, then prints it. */
    public void showPrintDialog() {
        performPrint(null);
    }

    /** Prints the document with the options, or asks for them when they are null. */
    public void performPrint(@Nullable PrintOptions printOptions) {
        final PdfUiFragment fragment = this.fragment;
        final PdfDocument document = getDocument();
        if (fragment == null || document == null) return;
        printingFlow = new DocumentPrintingFlow(fragment.requireActivity(), document, null,
            printOptions == null ? null : (printedDocument, currentPage) -> printOptions, fragment.getPageIndex(), null);
        printingFlow.performPrint();
    }

    /** Asks how a copy of the document is saved, then hands the copy to an app the user picks. */
    public void showSaveAsDialog() {
        final PdfUiFragment fragment = this.fragment;
        final PdfDocument document = getDocument();
        if (fragment == null || document == null) return;
        savingFlow = new DocumentSavingFlow(fragment.requireActivity(), document, null, ShareAction.SEND, fragment.getPageIndex(), null);
        savingFlow.performSave();
    }

    /** Runs the action of the screen's menu item; false for an item that isn't one of the screen's. */
    public boolean onOptionsItemSelectedById(int itemId) {
        if (itemId == R.id.pspdf__menu_option_print) {
            showPrintDialog();
        } else if (itemId == R.id.pspdf__menu_option_share) {
            showSaveAsDialog();
        } else {
            return false;
        }
        return true;
    }

    @Nullable
    private PdfDocument getDocument() {
        final PdfFragment pdfFragment = fragment == null ? null : fragment.getPdfFragment();
        return pdfFragment == null ? null : pdfFragment.getDocument();
    }
}
