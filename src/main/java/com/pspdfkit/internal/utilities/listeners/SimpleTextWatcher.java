/*
 * Gives empty bodies to all three TextWatcher callbacks, so a subclass overrides only the ones it
 * needs, such as afterTextChanged.
 */
package com.pspdfkit.internal.utilities.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/** A {@link TextWatcher} whose callbacks do nothing, for watchers that need only some of them. */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
