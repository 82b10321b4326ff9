/*
 * Toolbar for dialogs that takes all its colors from one DialogTitleViewStyle. The constructor
 * sets the title text color and a solid background from the style. Every menu item present after
 * inflateMenu gets its icon tinted with the title text color. Callers can show or hide items by
 * id, and can set a window's status bar to a darkened title color.
 */
package com.pspdfkit.internal.ui.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/** Special toolbar for displaying dialogs, that takes care of the styling. */
public class DialogToolbar extends Toolbar {

  /**
   * Kept after construction because menu tinting and the status bar color both read from it later.
   */
  @NonNull private final DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle;

  public DialogToolbar(@NonNull Context context, @NonNull DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle) {
    super(context);
    this.dialogTitleViewStyle = dialogTitleViewStyle;
    // Setup toolbar colors.
    setTitleTextColor(dialogTitleViewStyle.getTitleTextColor());
    ViewCompat.setBackground(this, new ColorDrawable(dialogTitleViewStyle.getTitleColor()));
  }

  public void setMenuItemDisplayed(@IdRes int menuItemId, boolean isDisplayed) {
    // An id that is not in the menu is ignored, with no error.
    MenuItem menuItem = getMenu().findItem(menuItemId);
    if (menuItem != null) {
      menuItem.setVisible(isDisplayed);
    }
  }

  public void setStatusBarColorMatchingTheToolbarBackground(@NonNull Window window) {
    ColorUtils.setStatusBarColor(window, ColorUtils.darkenColor(dialogTitleViewStyle.getTitleColor()));
  }

  @Override
  public void inflateMenu(int resourceId) {
    // Inflation must run first so the loop sees the new items; icons of items already in the menu
    // are tinted again.
    super.inflateMenu(resourceId);
    for (int i = 0; i < getMenu().size(); i++) {
      final MenuItem menuItem = getMenu().getItem(i);
      // tinting the icons with the text color
      menuItem.setIcon(ViewUtils.tintDrawable(menuItem.getIcon(), dialogTitleViewStyle.getTitleTextColor()));
    }
  }
}
