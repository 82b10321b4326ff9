/*
 * Reads the property inspector's sizes, colors and search-bar flag from a Context once, when the
 * object is built, and keeps them as final values behind getters. The values come from three
 * sources: the inspector's styled attributes, which fall back to resources or fixed colors; the
 * app theme's accent color; and plain dimension and color resources. Instances are created only
 * through the static factory.
 */
package com.pspdfkit.internal.views.inspector.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper;

/**
 * Container for fetching property inspector style from current context.
 */
public class PropertyInspectorStyle {
  private final int itemHeight;
  private final int backgroundColor;
  private final int textColor;
  private final int errorColor;
  private final int disabledTextColor;
  private final boolean searchBarVisible;

  private final int accentColor;
  private final float textSize;
  private final int previewHeight;
  private final int horizontalPadding;
  private final int verticalPadding;

  @NonNull
  public static PropertyInspectorStyle from(@NonNull Context context) {
    return new PropertyInspectorStyle(context);
  }

  private PropertyInspectorStyle(@NonNull Context context) {
    // The TypedArray is recycled right after the styled reads, so every styled attribute must be
    // read before that call. Later fields use resource or theme lookups instead.
    TypedArray a = PropertyInspectorViewHelper.getPropertyInspectorStyle(context);

    // If the style sets no item height, the inspector item-height dimension resource is used.
    itemHeight = a.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight,
        context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
    backgroundColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
    textColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
    errorColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
    // The disabled text color is not styleable and always comes from the color resource, whatever
    // the inspector style says.
    disabledTextColor = ContextCompat.getColor(context, R.color.pspdf__inspector_text_color_disabled);
    // The search bar stays hidden unless the style turns it on.
    searchBarVisible = a.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
    a.recycle();

    // The accent color comes from the theme's colorAccent, with the dark color resource as a
    // fallback.
    accentColor = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color_dark);
    // getDimension keeps the fractional pixel value, unlike the getDimensionPixelSize reads below,
    // which give whole pixels.
    textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);
    previewHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
    horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
    verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
  }

  public int getItemHeight() {
    return itemHeight;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getTextColor() {
    return textColor;
  }

  public int getErrorColor() {
    return errorColor;
  }

  public int getDisabledTextColor() {
    return disabledTextColor;
  }

  public boolean isSearchBarVisible() {
    return searchBarVisible;
  }

  public int getAccentColor() {
    return accentColor;
  }

  public float getTextSize() {
    return textSize;
  }

  public int getPreviewHeight() {
    return previewHeight;
  }

  public int getHorizontalPadding() {
    return horizontalPadding;
  }

  public int getVerticalPadding() {
    return verticalPadding;
  }
}
