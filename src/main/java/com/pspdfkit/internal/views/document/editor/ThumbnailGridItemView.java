/*
 * Builds one grid cell in code as a FrameLayout that stacks a centred thumbnail image and a
 * bottom-centred label. Padding equal to the highlight width leaves a border of the layout's own
 * background showing around the children, so switching that background to the accent colour frames
 * the current page. Activation instead lays a translucent foreground over the image alone, leaving
 * the label untinted. Callers fill the image and label text through the setters.
 */
package com.pspdfkit.internal.views.document.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

/** A page of the thumbnail grid: its thumbnail with its label below; a frame marks the current page, a tint the selected ones. */
public class ThumbnailGridItemView extends FrameLayout {

    private static final int HIGHLIGHT_FRAME_DP = 3;

    @NonNull private final ImageView thumbnailView;
    @NonNull private final TextView itemLabel;

    public ThumbnailGridItemView(@NonNull Context context) {
        super(context);
        // The frame width goes through ViewUtils.dpToPx and becomes padding on every side, so the
        // border space stays reserved even when the cell is not highlighted and the cell's size
        // never shifts.
        final int frame = ViewUtils.dpToPx(context, HIGHLIGHT_FRAME_DP);
        setPadding(frame, frame, frame, frame);
        thumbnailView = new ImageView(context);
        addView(thumbnailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        itemLabel = new TextView(context);
        // Added after the image, so the label is drawn over the bottom of the thumbnail wherever
        // the two overlap.
        addView(itemLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @NonNull
    public View getThumbnailView() {
        return thumbnailView;
    }

    @Nullable
    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    public void setThumbnailDrawable(@Nullable Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    public void setItemLabelText(@Nullable String text) {
        itemLabel.setText(text);
    }

    public void setItemLabelStyle(@StyleRes int textStyle) {
        TextViewCompat.setTextAppearance(itemLabel, textStyle);
    }

    public void setItemLabelBackground(@DrawableRes int backgroundRes) {
        itemLabel.setBackgroundResource(backgroundRes);
    }

    /** Frames the thumbnail in the accent colour: the grid's current page. */
    public void setHighlighted(boolean highlighted) {
        setBackgroundColor(highlighted ? ContextCompat.getColor(getContext(), R.color.pspdf__color) : Color.TRANSPARENT);
    }

    /** A selected page's thumbnail is shown under a translucent tint. */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Super runs first so the activated state still updates; passing null clears the tint, and
        // every activation creates a new drawable.
        thumbnailView.setForeground(activated ? new ColorDrawable(ContextCompat.getColor(getContext(), R.color.pspdf__color_translucent)) : null);
    }
}
