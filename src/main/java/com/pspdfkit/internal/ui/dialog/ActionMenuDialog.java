/*
 * Shows action menu items in a dialog fragment and passes taps on to an optional listener. The
 * static show() creates the fragment, copies the title, items and listener into its fields and
 * adds it under FRAGMENT_TAG. Later, onCreateDialog hands those fields to an ActionMenuLayout
 * built around this fragment, and that layout calls back onItemClick and onItemLongClick. A click
 * reaches the listener and then dismisses the dialog in every case, while a long click only
 * returns what the listener reports.
 */
package com.pspdfkit.internal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/** A dialog showing an action menu: fixed actions in a row above a grid of standard actions. */
public class ActionMenuDialog extends AppCompatDialogFragment {

    /**
     * The tag that show() adds the fragment under, so the FragmentManager can find it again by
     * this value.
     */
    public static final String FRAGMENT_TAG = "com.pspdfkit.internal.ui.dialog.ActionMenuDialog.FRAGMENT_TAG";

    /** Receives the taps on the menu's items. */
    public interface ActionMenuDialogListener {
        void onItemClicked(@NonNull ActionMenuItem item);

        /** Returns whether the long click was consumed. */
        boolean onItemLongClicked(@NonNull ActionMenuItem item);
    }

    /**
     * Filled only by show(), and read once when the dialog is built.
     */
    @NonNull private final List<ActionMenuItem> menuItems = new ArrayList<>();
    @Nullable private String title;
    @Nullable private ActionMenuDialogListener listener;

    /**
     * Shows the menu's items under the given title (none when {@code null}); the dialog closes after an item is
     * clicked.
     */
    @NonNull
    public static ActionMenuDialog show(@NonNull FragmentManager fragmentManager,
                                        @Nullable String title,
                                        @NonNull List<ActionMenuItem> menuItems,
                                        @Nullable ActionMenuDialogListener listener) {
        final ActionMenuDialog dialog = new ActionMenuDialog();
        dialog.title = title;
        // addAll copies the elements into this dialog's own list, so later changes to the caller's
        // list do not reach the menu.
        dialog.menuItems.addAll(menuItems);
        dialog.listener = listener;
        dialog.show(fragmentManager, FRAGMENT_TAG);
        return dialog;
    }

    /** The action menu's style attributes from the theme; the caller recycles them. */
    @NonNull
    static TypedArray getActionMenuStyle(@NonNull Context context) {
        // With a null attribute set, the values come only from the theme, the default style
        // attribute and the default style resource.
        return context.getTheme().obtainStyledAttributes(
            null, ActionMenuLayout.ATTRS, ActionMenuLayout.DEF_STYLE_ATTR, ActionMenuLayout.DEF_STYLE_RES);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base dialog is kept as it is; only its content view is replaced by the layout.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final ActionMenuLayout layout = new ActionMenuLayout(this);
        layout.setMenuItems(menuItems);
        layout.setTitle(title);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * The listener is told first, and the dialog is then dismissed even when no listener is set.
     */
    void onItemClick(@NonNull ActionMenuItem item) {
        if (listener != null) {
            listener.onItemClicked(item);
        }
        dismiss();
    }

    /**
     * With no listener, the long click is reported as not consumed.
     */
    boolean onItemLongClick(@NonNull ActionMenuItem item) {
        return listener != null && listener.onItemLongClicked(item);
    }
}
