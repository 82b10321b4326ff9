/*
 * Builds a row of buttons from the menu items each time it is shown, and puts that row in a popup
 * window at a point of a parent view. Items are read at show time, so changes made later only
 * appear at the next show. At most one popup is kept: show dismisses the old one first, and
 * isShowing and dismiss work on the current one. A tapped button asks the listener, and only a
 * true answer closes the toolbar.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

import java.util.ArrayList;
import java.util.List;

/** A small toolbar shown over a page, e.g. with copy and delete for the selected annotations. */
public class PopupToolbar {

    /** Hears of a tapped item; returning true dismisses the toolbar. */
    public interface OnPopupToolbarItemClickedListener {
        boolean onItemClicked(@NonNull PopupToolbarMenuItem item);
    }

    @NonNull private final Context context;
    /**
     * setMenuItems stores a copy, but getMenuItems hands out this live list, so changes made
     * through it reach the next show.
     */
    @NonNull private List<PopupToolbarMenuItem> menuItems = new ArrayList<>();
    @Nullable private OnPopupToolbarItemClickedListener listener;
    /**
     * Null before the first show and after dismiss.
     */
    @Nullable private PopupWindow popupWindow;

    public PopupToolbar(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public List<PopupToolbarMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(@NonNull List<PopupToolbarMenuItem> menuItems) {
        this.menuItems = new ArrayList<>(menuItems);
    }

    public void setOnPopupToolbarItemClickedListener(@Nullable OnPopupToolbarItemClickedListener listener) {
        this.listener = listener;
    }

    /** Shows the toolbar with a button for each item, at the point of the parent view (in its pixels). */
    public void show(@NonNull View parent, int x, int y) {
        // Closes any toolbar already shown, so two popups are never left open at once.
        dismiss();
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (PopupToolbarMenuItem item : menuItems) {
            final Button button = new Button(context);
            button.setId(item.getId());
            button.setText(item.getTitle());
            button.setOnClickListener(v -> {
                // The listener is read at tap time, so the one set most recently is asked; with
                // none set, taps do nothing and the toolbar stays.
                if (listener != null && listener.onItemClicked(item)) {
                    dismiss();
                }
            });
            layout.addView(button);
        }
        // The last argument makes the window not focusable, so it does not take input focus from
        // the window below it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        final int[] location = new int[2];
        // x and y are relative to the parent, and adding the parent's position turns them into
        // window coordinates for showAtLocation; a parent at (100, 200) with x 10 and y 20 puts
        // the toolbar at (110, 220).
        parent.getLocationInWindow(location);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, location[0] + x, location[1] + y);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared so that isShowing reports false and a second dismiss does nothing.
            popupWindow = null;
        }
    }
}
