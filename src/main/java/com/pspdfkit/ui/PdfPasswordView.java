/*
 * Builds, in code, a vertical and horizontally centered form with a masked password field and an
 * unlock button. Pressing the keyboard's done action or the button both call submit, which hands
 * the field's current text to the one registered listener. After a wrong password, the owner calls
 * showPasswordError so the user can try again in an empty field.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

/** Asks for the password of a protected document. */
public class PdfPasswordView extends LinearLayout {
    @NonNull private final EditText passwordField;
    /**
     * Only one listener is held, and setting another replaces it; while it is null, every submit
     * is silently dropped.
     */
    @Nullable private OnPasswordSubmitListener onPasswordSubmitListener;

    public PdfPasswordView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        passwordField = new EditText(context);
        passwordField.setId(R.id.pspdf__password_view_field);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(R.string.pspdf__password_hint);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true marks the done action as consumed by this listener, so it only leads to
        // submit.
        passwordField.setOnEditorActionListener((view, actionId, event) -> {
            submit();
            return true;
        });
        addView(passwordField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final Button unlockButton = new Button(context);
        unlockButton.setId(R.id.pspdf__password_view_unlock);
        unlockButton.setText(R.string.pspdf__unlock);
        unlockButton.setOnClickListener(view -> submit());
        addView(unlockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void submit() {
        if (onPasswordSubmitListener != null) {
            // The text is read at submit time, so an empty field still calls the listener, with an
            // empty string.
            onPasswordSubmitListener.onPasswordSubmit(this, passwordField.getText().toString());
        }
    }

    public void setOnPasswordSubmitListener(@Nullable OnPasswordSubmitListener listener) {
        this.onPasswordSubmitListener = listener;
    }

    /** Empties the field and marks the last password as wrong. */
    public void showPasswordError() {
        // The field is emptied so the next attempt starts blank, and the error text is looked up
        // in the view's context resources.
        passwordField.setText("");
        passwordField.setError(getContext().getString(R.string.pspdf__wrong_password));
    }

    public interface OnPasswordSubmitListener {
        void onPasswordSubmit(@NonNull PdfPasswordView view, @NonNull String password);
    }
}
