package com.pspdfkit.internal.ui.dialog.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ThemeUtils;

/** How the SDK's modal dialogs look: their corner radius and their title. */
public class ModalDialogStyle {

    private final int cornerRadius;
    @NonNull private final DialogTitleView.DialogTitleViewStyle titleStyle;

    public ModalDialogStyle(@NonNull Context context) {
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_corner_radius);
        titleStyle = new DialogTitleView.DialogTitleViewStyle(
            ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color),
            ContextCompat.getColor(context, R.color.pspdf__color_white),
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_height));
    }

    /** The radius of the dialog's corners in pixels. */
    public int getCornerRadius() {
        return cornerRadius;
    }

    @NonNull
    public DialogTitleView.DialogTitleViewStyle getTitleStyle() {
        return titleStyle;
    }
}
