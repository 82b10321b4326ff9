/*
 * Keeps the hosting fragment between onAttach and onDetach, forwarding each new activity to the
 * running flows. It starts printing and save-as flows on the fragment's document, passing them its
 * current page index. Share builds a menu of apps that accept a PDF and hands the picked one to
 * the save-as flow as its target. onOptionsItemSelectedById dispatches menu item IDs, delegating
 * the outline, thumbnail and settings items to PdfUiPanels.togglePanel. Each action returns early
 * when no fragment or document is attached.
 */
package com.pspdfkit.internal.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.internal.ui.dialog.ActionMenuDialog;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfUiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints and shares a copy of the document that a {@link PdfUiFragment} shows, and shows the parts of the screen's
 * menu over it. It outlives the fragment's activity: each new activity is attached to the flows still going, so their
 * dialogs keep reporting.
 */
public class PdfUiImpl {
    /**
     * Null between onDetach and the next onAttach; every action checks it and does nothing in that
     * window.
     */
    @Nullable private PdfUiFragment fragment;
    /**
     * Only the latest flows are held. Starting a new print or save replaces the reference, so only
     * that flow gets reattached to a new activity.
     */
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
        // Copied into a local so that the null check and the uses below see the same value.
        final PdfUiFragment fragment = this.fragment;
        final PdfDocument document = getDocument();
        if (fragment == null || document == null) return;
        printingFlow = new DocumentPrintingFlow(fragment.requireActivity(), document, null,
            printOptions == null ? null : (printedDocument, currentPage) -> printOptions, fragment.getPageIndex(), null);
        printingFlow.performPrint();
    }

    /** Asks how a copy of the document is saved, then hands the copy to an app the user picks. */
    public void showSaveAsDialog() {
        showSaveAsDialog(null);
    }

    /** Asks how a copy of the document is saved, then hands the copy to the share target (or an app picked in a chooser). */
    private void showSaveAsDialog(@Nullable ComponentName shareTarget) {
        final PdfUiFragment fragment = this.fragment;
        final PdfDocument document = getDocument();
        if (fragment == null || document == null) return;
        savingFlow = new DocumentSavingFlow(fragment.requireActivity(), document, null, ShareAction.SEND, fragment.getPageIndex(), null, shareTarget);
        savingFlow.performSave();
    }

    /** Lists the apps that take the PDF in the share menu; the one picked gets a copy of the document. */
    public void showShareMenu() {
        final PdfUiFragment fragment = this.fragment;
        if (fragment == null || getDocument() == null) return;
        final FragmentActivity activity = fragment.requireActivity();
        final PackageManager packageManager = activity.getPackageManager();
        // Asks the package manager for activities that handle ACTION_SEND with the PDF MIME type;
        // an empty result yields an empty menu.
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("application/pdf"), 0);
        final List<ActionMenuItem> items = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            // The item ID is the index into targets, which is how the click handler finds the app
            // again: the third app listed gets ID 2.
            items.add(new ActionMenuItem(i, ActionMenuItem.MenuItemType.STANDARD, targets.get(i).loadIcon(packageManager),
                targets.get(i).loadLabel(packageManager).toString()));
        }
        ActionMenuDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.pspdf__share), items, new ActionMenuDialog.ActionMenuDialogListener() {
            @Override
            public void onItemClicked(@NonNull ActionMenuItem item) {
                final ActivityInfo target = targets.get(item.getItemId()).activityInfo;
                // The picked app's package and activity name become the share target passed to the
                // save-as flow.
                showSaveAsDialog(new ComponentName(target.packageName, target.name));
            }

            @Override
            public boolean onItemLongClicked(@NonNull ActionMenuItem item) {
                // Long clicks are not consumed.
                return false;
            }
        });
    }

    /** Runs the action of the screen's menu item; false for an item that isn't one of the screen's. */
    public boolean onOptionsItemSelectedById(int itemId) {
        if (itemId == R.id.pspdf__menu_option_print) {
            showPrintDialog();
        } else if (itemId == R.id.pspdf__menu_option_share) {
            showShareMenu();
        } else if (itemId == R.id.pspdf__menu_option_outline || itemId == R.id.pspdf__menu_option_thumbnail_grid
            || itemId == R.id.pspdf__menu_option_settings) {
            // These three IDs count as handled even when no PDF fragment exists and no panel is
            // toggled.
            final PdfFragment pdfFragment = fragment == null ? null : fragment.getPdfFragment();
            // The fragment's root view must be a ViewGroup for the cast; fragment is non-null here
            // because pdfFragment is.
            if (pdfFragment != null) PdfUiPanels.togglePanel((ViewGroup) fragment.requireView(), pdfFragment, itemId);
        } else {
            return false;
        }
        return true;
    }

    @Nullable
    private PdfDocument getDocument() {
        // Null when there is no fragment, no PDF fragment in it, or no document loaded.
        final PdfFragment pdfFragment = fragment == null ? null : fragment.getPdfFragment();
        return pdfFragment == null ? null : pdfFragment.getDocument();
    }
}
