/*
 * Shares or saves a copy of a PDF document: with the PDF creation license it opens a sharing
 * dialog set up for the save flow, and without it shares at once using only the document name.
 * Accepting the dialog hands the chosen options to shareDocument, which builds a sharing
 * controller for the held activity and starts the share through the sharing manager. The activity
 * is held between onAttach and onDetach, and both calls are forwarded to the controller once one
 * exists so it follows activity recreation. A flag records whether the dialog is open, set before
 * show or restore and cleared on accept or dismiss.
 */
package com.pspdfkit.internal.ui;

import android.content.ComponentName;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DefaultDocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

public class DocumentSavingFlow {

    /**
     * Replaced on every onAttach and cleared by onDetach; sharing and dismiss do nothing while it
     * is null.
     */
    @Nullable private FragmentActivity activity;
    @NonNull private final PdfDocument document;
    @Nullable private final DocumentSharingDialogFactory documentSharingDialogFactory;
    @NonNull private final ShareAction shareAction;
    private final int currentPage;
    @Nullable private final String documentName;
    /** The activity that gets the copy; null offers it to the apps in a chooser. */
    @Nullable private final ComponentName shareTarget;

    // When true, the sharing dialog is currently visible and we need to restore the callback once we
    // are (re)attached to the new activity.
    private boolean isShowingSharingDialog = false;

    /**
     * Null until the first share; each share replaces it with a new controller bound to the
     * activity held at that moment, and getDocumentSharingController returns it.
     */
    @Nullable private DocumentSharingController documentSharingController;

    public DocumentSavingFlow(@Nullable FragmentActivity activity,
            @NonNull PdfDocument document,
            @Nullable DocumentSharingDialogFactory documentSharingDialogFactory,
            @NonNull ShareAction shareAction,
            int currentPage,
            @Nullable String documentName,
            @Nullable ComponentName shareTarget) {
        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = documentSharingDialogFactory;
        this.shareAction = shareAction;
        this.currentPage = currentPage;
        this.documentName = documentName;
        this.shareTarget = shareTarget;
    }

    @NonNull
    private DocumentSharingDialog.SharingDialogListener getDocumentSharingDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions sharingOptions) {
                isShowingSharingDialog = false;
                // shareDocument reads the activity field at accept time, so accepting while
                // detached clears the flag but shares nothing.
                shareDocument(sharingOptions);
            }

            @Override
            public void onDismiss() {
                isShowingSharingDialog = false;
            }
        };
    }

    private void shareDocument(@NonNull SharingOptions sharingOptions) {
        if (activity == null) {
            return;
        }

        // The controller is kept in a field so onAttach and onDetach can pass lifecycle changes on
        // to it; the share action name is then sent to analytics.
        documentSharingController = new DefaultDocumentSharingController(activity, shareAction, shareTarget);
        DocumentSharingManager.shareDocument(documentSharingController, document, sharingOptions);

        // Analytics
        Modules.getAnalytics().event("share")
                .addString("action", shareAction.name())
                .send();
    }

    public void dismiss() {
        if (activity == null) {
            return;
        }

        DocumentSharingDialog.hide(activity.getSupportFragmentManager());
    }

    @Nullable
    public DocumentSharingController getDocumentSharingController() {
        return documentSharingController;
    }

    public boolean isShowingSharingDialog() {
        return isShowingSharingDialog;
    }

    public void onAttach(@NonNull FragmentActivity activity) {
        // Unlike the printing flow, any new activity replaces the one already held.
        this.activity = activity;

        // If we have a DocumentSharingController attach it, otherwise check if the DocumentSharingDialog needs to be restored.
        if (documentSharingController != null) {
            // Once a share has started, the dialog restore is skipped even if a sharing dialog is
            // still visible.
            documentSharingController.onAttach(activity);
        } else {
            if (DocumentSharingDialog.isVisible(activity.getSupportFragmentManager())) {
                DocumentSharingDialog.restore(activity.getSupportFragmentManager(), getDocumentSharingDialogListener());
                isShowingSharingDialog = true;
            }
        }
    }

    public void onDetach() {
        this.activity = null;
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    public void performSave() {
        if (activity == null) {
            return;
        }

        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            // Without the PDF creation license the document is shared directly, without the dialog.
            shareDocument(new SharingOptions(documentName == null ? "" : documentName));
            return;
        }

        final DocumentSharingDialogConfiguration.Builder documentSharingDialogConfigurationBuilder =
                new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, currentPage);

        // TextUtils.isEmpty is true for both null and an empty string, so the initial name is set
        // only for a non-empty name.
        if (!TextUtils.isEmpty(documentName)) {
            documentSharingDialogConfigurationBuilder.initialDocumentName(documentName);
        }

        // Set the save flow attributes related to the DocumentSharingDialog.
        documentSharingDialogConfigurationBuilder.setSavingFlow(true, activity);
        // The pages spinner starts with all pages selected.
        documentSharingDialogConfigurationBuilder.setInitialPagesSpinnerAllPages(true);

        // Ask the document sharing dialog factory for a sharing dialog if it exists.
        BaseDocumentSharingDialog sharingDialog = null;
        // Without a factory a null dialog is passed to show.
        if (documentSharingDialogFactory != null) {
            sharingDialog = documentSharingDialogFactory.createDocumentSharingDialog();
        }

        isShowingSharingDialog = true;
        // The configuration is built only here, after the name, saving-flow and page settings have
        // been applied to the builder.
        DocumentSharingDialog.show(sharingDialog, activity.getSupportFragmentManager(), documentSharingDialogConfigurationBuilder.build(), getDocumentSharingDialogListener());
    }
}
