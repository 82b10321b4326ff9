/*
 * Builds the default sharing dialog in code: a name field, a radio group choosing all pages or the
 * current one, and a box for the annotations. The title, the button text and the first page choice
 * all come from the arguments, so the same dialog serves both sharing and "Save as". The positive
 * button turns the choices into SharingOptions for the listener. The static methods find the
 * dialog through one fragment tag: show copies a DocumentSharingDialogConfiguration into the
 * arguments, hide dismisses the dialog, and restore gives a surviving dialog its listener back.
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
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.internal.utilities.LocalizationUtils;

import java.util.Collections;

/**
 * Asks how a document is shared or saved: the file's name, all pages or the current one, with or without
 * the annotations.
 */
public class DocumentSharingDialog extends BaseDocumentSharingDialog {
    /**
     * show, hide, isVisible and restore all find the dialog by this tag, so they must all use the
     * same one.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.DocumentSharingDialog.FRAGMENT_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        final EditText name = new EditText(context);
        name.setSingleLine();
        name.setText(getInitialDocumentName());
        final RadioGroup pages = new RadioGroup(context);
        final RadioButton allPages = new RadioButton(context);
        allPages.setText(LocalizationUtils.getString(context, R.string.pspdf__all_pages));
        final RadioButton currentPage = new RadioButton(context);
        // The stored page is zero-based and is shown one-based, so page index 0 reads as page 1.
        currentPage.setText(LocalizationUtils.getString(context, R.string.pspdf__current_page, null, getCurrentPage() + 1));
        pages.addView(allPages);
        pages.addView(currentPage);
        // Works only after addView, because RadioGroup assigns generated ids when the buttons are
        // added; the first choice follows the configuration and defaults to the current page.
        pages.check(isInitialPagesAllPages() ? allPages.getId() : currentPage.getId());
        final CheckBox annotations = new CheckBox(context);
        annotations.setText(LocalizationUtils.getString(context, R.string.pspdf__annotations));
        // Annotations are kept by default.
        annotations.setChecked(true);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(pages);
        layout.addView(annotations);

        // A checked box means KEEP and an unchecked one means DELETE; choosing the current page
        // gives a set holding just its zero-based index, for example {2}, while null stands for
        // all pages. The title and the positive text come from the configuration.
        return new AlertDialog.Builder(context)
            .setTitle(getTitle())
            .setView(layout)
            .setPositiveButton(getPositiveButtonText(), (dialog, which) -> accept(new SharingOptions(
                name.getText().toString(),
                annotations.isChecked() ? PdfProcessorTask.AnnotationProcessingMode.KEEP : PdfProcessorTask.AnnotationProcessingMode.DELETE,
                currentPage.isChecked() ? Collections.singleton(getCurrentPage()) : null)))
            .setNegativeButton(LocalizationUtils.getString(context, R.string.pspdf__cancel), null)
            .create();
    }

    /**
     * Shows the dialog (the default one when {@code dialog} is null) unless one is shown already, which then
     * reports to the listener.
     */
    public static void show(@Nullable BaseDocumentSharingDialog dialog, @NonNull FragmentManager fragmentManager,
                            @NonNull DocumentSharingDialogConfiguration configuration, @NonNull SharingDialogListener listener) {
        final BaseDocumentSharingDialog shown = find(fragmentManager);
        // A dialog that is already shown is kept and only gets the new listener; the dialog
        // argument and the configuration are then ignored.
        if (shown != null) {
            shown.setListener(listener);
            return;
        }
        final BaseDocumentSharingDialog sharingDialog = dialog != null ? dialog : new DocumentSharingDialog();
        // Every configuration field is copied into the arguments, so the dialog can rebuild its UI
        // after it is recreated without the configuration object.
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, configuration.title);
        arguments.putString(ARG_POSITIVE_BUTTON_TEXT, configuration.positiveButtonText);
        arguments.putInt(ARG_CURRENT_PAGE, configuration.currentPage);
        arguments.putInt(ARG_PAGE_COUNT, configuration.pageCount);
        arguments.putString(ARG_DOCUMENT_NAME, configuration.initialDocumentName);
        arguments.putBoolean(ARG_ALL_PAGES, configuration.initialPagesAllPages);
        // The arguments and the listener are set before show, because onCreateDialog reads the
        // arguments.
        sharingDialog.setArguments(arguments);
        sharingDialog.setListener(listener);
        sharingDialog.show(fragmentManager, FRAGMENT_TAG);
    }

    public static void hide(@NonNull FragmentManager fragmentManager) {
        final BaseDocumentSharingDialog shown = find(fragmentManager);
        if (shown != null) {
            // Dismissing runs the base class onDismiss, so the listener hears onDismiss.
            shown.dismiss();
        }
    }

    public static boolean isVisible(@NonNull FragmentManager fragmentManager) {
        return find(fragmentManager) != null;
    }

    /** Gives a dialog that is still shown, after its activity was recreated, the listener to report to. */
    public static void restore(@NonNull FragmentManager fragmentManager, @NonNull SharingDialogListener listener) {
        final BaseDocumentSharingDialog shown = find(fragmentManager);
        if (shown != null) {
            shown.setListener(listener);
        }
    }

    @Nullable
    private static BaseDocumentSharingDialog find(@NonNull FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // A fragment of another type under this tag counts as no dialog shown.
        return fragment instanceof BaseDocumentSharingDialog ? (BaseDocumentSharingDialog) fragment : null;
    }
}
