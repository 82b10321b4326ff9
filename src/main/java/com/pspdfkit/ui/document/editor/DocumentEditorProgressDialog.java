/*
 * Keeps at most one dialog. Each show method dismisses the current dialog before it makes and
 * shows its own, and dismiss closes the current one and forgets it. The progress dialog cannot be
 * cancelled by the user, so it stays until it is dismissed or replaced. The error dialog closes
 * through its OK button.
 */
package com.pspdfkit.ui.document.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.LocalizationUtils;

/** The dialog shown while a document is being changed: a spinning progress with a message, or an error. */
public class DocumentEditorProgressDialog {
    /**
     * Null when nothing has been shown or after dismiss.
     */
    @Nullable private Dialog dialog;

    /** Shows the progress with the message instead of what the dialog showed. */
    public void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int message) {
        dismiss();
        final LinearLayout layout = new LinearLayout(context);
        // 24 dp in pixels, truncated by the cast: 48 at density 2.0, and 36 at 1.5.
        final int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        final TextView text = new TextView(context);
        text.setText(LocalizationUtils.getString(context, message));
        // Left padding only, which puts the gap between the spinner and the message.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        // Not cancelable, so neither the back button nor a tap outside the dialog closes it.
        dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        dialog.show();
    }

    /** Shows the error message, which the user closes, instead of what the dialog showed. */
    public void showErrorDialog(@NonNull Context context, @StringRes int message) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
            .setMessage(LocalizationUtils.getString(context, message))
            .setPositiveButton(LocalizationUtils.getString(context, R.string.pspdf__ok), null)
            .create();
        // The OK button closes this dialog without clearing the field, so the field stays set
        // until the next show or dismiss.
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
