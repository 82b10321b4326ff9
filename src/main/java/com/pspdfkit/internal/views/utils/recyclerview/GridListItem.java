/*
 * Builds a vertical, centred layout in code: a fixed-size icon above a label, with equal padding
 * all round. The setters forward to the two child views. setEnabled also dims the whole item, so a
 * disabled entry looks different without separate styles.
 */
package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.utilities.ViewUtils;

/** An item of a grid list: an icon above its label. */
public class GridListItem extends LinearLayout {

    private static final int ICON_SIZE_DP = 48;
    private static final int PADDING_DP = 8;
    /** Opacity of a disabled item. */
    private static final float DISABLED_ALPHA = 0.5f;

    @NonNull private final ImageView iconView;
    @NonNull private final TextView labelView;

    public GridListItem(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = ViewUtils.dpToPx(context, PADDING_DP);
        setPadding(padding, padding, padding, padding);
        // Fills its cell's width and is as tall as its content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        final int iconSize = ViewUtils.dpToPx(context, ICON_SIZE_DP);
        // Fixed 48 dp square, so icons of any intrinsic size line up across items.
        addView(iconView, new LayoutParams(iconSize, iconSize));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(@NonNull String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(@ColorInt int color) {
        labelView.setTextColor(color);
    }

    public void setIcon(@Nullable Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIconBackground(@Nullable Drawable background) {
        iconView.setBackground(background);
    }

    /**
     * Same padding on all sides, in pixels. It shrinks the drawable inside the fixed square while
     * the background still covers the full square.
     */
    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dims icon and label together to half opacity. Enabling sets opacity back to 1,
        // overwriting any alpha set elsewhere.
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
