/*
 * Builds its own layout, a ProgressBar beside a TextView, and sets it as the dialog's view.
 * setMessage and setIndeterminate then act on these two widgets rather than on AlertDialog's own
 * parts.
 */
package com.pspdfkit.internal.vendor.google;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ViewUtils;

/** A dialog with a spinning progress bar and a message, like the platform's deprecated ProgressDialog. */
public class ProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;

    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        // A LinearLayout is horizontal by default, so the bar sits to the left of the message.
        final LinearLayout layout = new LinearLayout(context);
        final int padding = ViewUtils.dpToPx(context, 24);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        // The same padding from ViewUtils.dpToPx goes around the layout and between the bar and
        // the text.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(messageView);
        // Set in the constructor, so the layout is in place before the dialog is first shown.
        setView(layout);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /** Only the spinner style is shown. */
    public void setProgressStyle(int style) {
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
