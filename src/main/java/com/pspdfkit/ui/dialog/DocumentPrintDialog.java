/*
 * Builds the default print dialog in code: a name field, a radio group choosing all pages or the
 * current one, and a box for the annotations. The positive button turns the choices into
 * PrintOptions for the listener. The static methods all find the dialog through one fragment tag:
 * show fills the arguments and the listener, hide dismisses the dialog, and restore gives a
 * surviving dialog its listener back after the activity is recreated.
 */
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.internal.utilities.LocalizationUtils;

import java.util.Collections;

/**
 * Asks how a document is printed: the print job's name, all pages or the current one, with or without the
 * annotations.
 */
public class DocumentPrintDialog extends BaseDocumentPrintDialog {
    /**
     * show, hide, isVisible and restore all find the dialog by this tag, so they must all use the
     * same one.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.DocumentPrintDialog.FRAGMENT_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        final EditText name = new EditText(context);
        name.setSingleLine();
        name.setText(getDocumentName());
        final RadioGroup pages = new RadioGroup(context);
        final RadioButton allPages = new RadioButton(context);
        allPages.setText(LocalizationUtils.getString(context, R.string.pspdf__all_pages));
        final RadioButton currentPage = new RadioButton(context);
        // The stored page is zero-based and is shown one-based, so page index 4 reads as page 5.
        currentPage.setText(LocalizationUtils.getString(context, R.string.pspdf__current_page, null, getCurrentPage() + 1));
        pages.addView(allPages);
        pages.addView(currentPage);
        // This works only after addView, because RadioGroup gives a button without an id a
        // generated one when the button is added.
        pages.check(allPages.getId());
        final CheckBox annotations = new CheckBox(context);
        annotations.setText(LocalizationUtils.getString(context, R.string.pspdf__annotations));
        annotations.setChecked(true);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(pages);
        layout.addView(annotations);

        // A checked box means FLATTEN and an unchecked one means DELETE; choosing the current page
        // gives a set holding just its zero-based index, for example {4}, while null stands for
        // all pages. Cancel has no handler, so the listener hears only onDismiss.
        return new AlertDialog.Builder(context)
            .setTitle(LocalizationUtils.getString(context, R.string.pspdf__print))
            .setView(layout)
            .setPositiveButton(LocalizationUtils.getString(context, R.string.pspdf__print), (dialog, which) -> accept(new PrintOptions(
                name.getText().toString(),
                annotations.isChecked() ? PdfProcessorTask.AnnotationProcessingMode.FLATTEN : PdfProcessorTask.AnnotationProcessingMode.DELETE,
                currentPage.isChecked() ? Collections.singleton(getCurrentPage()) : null)))
            .setNegativeButton(LocalizationUtils.getString(context, R.string.pspdf__cancel), null)
            .create();
    }

    /**
     * Shows the dialog (the default one when {@code dialog} is null) unless one is shown already, which then
     * reports to the listener.
     */
    public static void show(@Nullable BaseDocumentPrintDialog dialog, @NonNull Context context, @NonNull FragmentManager fragmentManager,
                            int currentPage, int pageCount, @NonNull String documentName, @NonNull PrintDialogListener listener) {
        final BaseDocumentPrintDialog shown = find(fragmentManager);
        // When a dialog is already shown, for example one that survived an activity restart, it is
        // kept and only its listener is swapped; the dialog argument and the new page values are
        // then ignored.
        if (shown != null) {
            shown.setListener(listener);
            return;
        }
        // With no dialog given, the default one is used.
        final BaseDocumentPrintDialog printDialog = dialog != null ? dialog : new DocumentPrintDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_CURRENT_PAGE, currentPage);
        arguments.putInt(ARG_PAGE_COUNT, pageCount);
        arguments.putString(ARG_DOCUMENT_NAME, documentName);
        // The arguments are set before show, because onCreateDialog reads them through the base
        // class getters.
        printDialog.setArguments(arguments);
        printDialog.setListener(listener);
        printDialog.show(fragmentManager, FRAGMENT_TAG);
    }

    public static void hide(@NonNull FragmentManager fragmentManager) {
        final BaseDocumentPrintDialog shown = find(fragmentManager);
        if (shown != null) {
            // Dismissing runs the base class onDismiss, so the listener hears onDismiss.
            shown.dismiss();
        }
    }

    public static boolean isVisible(@NonNull FragmentManager fragmentManager) {
        return find(fragmentManager) != null;
    }

    /** Gives a dialog that is still shown, after its activity was recreated, the listener to report to. */
    public static void restore(@NonNull FragmentManager fragmentManager, @NonNull PrintDialogListener listener) {
        final BaseDocumentPrintDialog shown = find(fragmentManager);
        if (shown != null) {
            shown.setListener(listener);
        }
    }

    @Nullable
    private static BaseDocumentPrintDialog find(@NonNull FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // The instanceof check also turns a fragment of another type under this tag into null, so
        // callers treat it as no dialog shown.
        return fragment instanceof BaseDocumentPrintDialog ? (BaseDocumentPrintDialog) fragment : null;
    }
}
