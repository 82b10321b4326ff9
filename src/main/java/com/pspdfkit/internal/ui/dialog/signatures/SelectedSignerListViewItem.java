package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

/** The row of the selected signer in the signer list: the signer's name and a button that clears the selection. */
public class SelectedSignerListViewItem extends LinearLayout {

    /** Told when the delete button is clicked. */
    public interface OnDeleteButtonClickedListener {
        void onDeleteButtonClicked();
    }

    private static final int PADDING_DP = 16;

    @Nullable private OnDeleteButtonClickedListener listener;

    public SelectedSignerListViewItem(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = ViewUtils.dpToPx(context, PADDING_DP);
        setPadding(padding, 0, 0, 0);

        final TextView name = new TextView(context);
        name.setId(R.id.pspdf__signature_list_signer_item_textview);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        final ImageButton deleteButton = new ImageButton(context);
        deleteButton.setId(R.id.pspdf__signer_list_selected_item_delete_button);
        deleteButton.setImageResource(R.drawable.pspdf__ic_delete);
        deleteButton.setBackground(null);
        deleteButton.setPadding(padding, padding, padding, padding);
        deleteButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteButtonClicked();
            }
        });
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDeleteButtonClickedListener(@Nullable OnDeleteButtonClickedListener listener) {
        this.listener = listener;
    }
}
